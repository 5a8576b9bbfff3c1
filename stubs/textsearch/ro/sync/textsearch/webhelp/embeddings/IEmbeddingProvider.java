/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp.embeddings;

import java.util.List;

/**
 * Turns texts into embedding vectors.
 */
public interface IEmbeddingProvider {

  /**
   * @param content The texts.
   * @return One embedding per text, or null when none could be made.
   */
  List<? extends IEmbedding> createEmbeddings(List<String> content);

  /**
   * @return Whether semantic search is on.
   */
  boolean isSemanticSearchEnabled();

  /**
   * @return The cosine similarity a chunk must reach to count as a hit.
   */
  float getSemanticSearchSimilarityThreshold();

  /**
   * @param embeddingLogger Receives the messages of the requests.
   */
  void setLogger(EmbeddingLogger embeddingLogger);
}
