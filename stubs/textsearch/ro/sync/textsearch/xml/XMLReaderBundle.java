/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.xml;

import org.xml.sax.XMLReader;

/**
 * An XML reader with the grammar cache key it was made for.
 */
public class XMLReaderBundle {

  /**
   * @param reader The reader.
   * @param grammarCacheToken The grammar cache key.
   */
  public XMLReaderBundle(XMLReader reader, Object grammarCacheToken) {
    // The stand-in engine parses with XMLParserFactory.newXMLReader() and never reads a bundle.
  }
}
