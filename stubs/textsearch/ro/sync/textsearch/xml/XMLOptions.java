/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.xml;

/**
 * How XML files are parsed.
 */
public class XMLOptions {

  private final XMLParserFactory parserFactory;

  /**
   * @param parserFactory Makes the readers.
   * @param namespaceAware Whether namespaces are processed; the factory's readers decide here.
   * @param ignoreDTDs Whether DTDs are left unread; the factory's readers decide here.
   */
  public XMLOptions(XMLParserFactory parserFactory, boolean namespaceAware, boolean ignoreDTDs) {
    this.parserFactory = parserFactory;
  }

  /**
   * @return The reader factory.
   */
  public XMLParserFactory getParserFactory() {
    return parserFactory;
  }
}
