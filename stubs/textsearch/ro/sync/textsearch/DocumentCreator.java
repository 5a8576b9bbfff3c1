/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

/**
 * Holder of the error raised when a resource's content cannot be turned into documents.
 */
public final class DocumentCreator {

  private DocumentCreator() {
  }

  /**
   * The content of a resource was not recognized.
   */
  public static class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause The cause.
     */
    public ParseException(Exception cause) {
      super(cause.getMessage(), cause);
    }
  }
}
