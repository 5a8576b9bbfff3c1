/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.FileNotFoundException;

/**
 * The facets configuration file is not in the taxonomy directory.
 */
public class FacetsConfigurationFileNotFoundException extends FileNotFoundException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public FacetsConfigurationFileNotFoundException(String message) {
    super(message);
  }
}
