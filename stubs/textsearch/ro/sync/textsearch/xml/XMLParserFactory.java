/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.xml;

import org.xml.sax.XMLReader;

/**
 * Makes the XML readers that parse the indexed files.
 */
public interface XMLParserFactory {

  /**
   * @return A new reader.
   */
  XMLReader newXMLReader();

  /**
   * @param grammarCacheToken The grammar cache key.
   * @return A new reader with its grammar cache key.
   */
  XMLReaderBundle newXMLReaderWithGrammarCache(Object grammarCacheToken);
}
