/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp.converter;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xml.sax.InputSource;

import ro.sync.textsearch.DocumentCreator;

/**
 * Converts a page to the text that semantic search embeds.
 */
public interface IContentConverter {

  /**
   * @param input The page.
   * @return The converted content.
   * @throws IOException When the page cannot be read.
   * @throws URISyntaxException When the page URI is wrong.
   * @throws DocumentCreator.ParseException When the content is not recognized.
   */
  String getConvertedContent(InputSource input)
      throws IOException, URISyntaxException, DocumentCreator.ParseException;
}
