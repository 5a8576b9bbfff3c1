/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp.embeddings;

/**
 * Receives the messages of the embedding requests.
 */
public interface EmbeddingLogger {

  /**
   * @param e A failure.
   */
  void log(Exception e);

  /**
   * @param message A message.
   */
  void log(String message);

  /**
   * @param resultCode 1 for a successful request, 0 for a failed one.
   */
  void handleOpenAIResult(int resultCode);
}
