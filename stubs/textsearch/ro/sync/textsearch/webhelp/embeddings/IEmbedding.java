/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp.embeddings;

/**
 * One embedding vector.
 */
public interface IEmbedding {

  /**
   * @return The vector.
   */
  float[] getVector();
}
