/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.FileNotFoundException;

/**
 * The taxonomy directory holds no taxonomy index.
 */
public class TaxonomyIndexNotFoundException extends FileNotFoundException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public TaxonomyIndexNotFoundException(String message) {
    super(message);
  }
}
