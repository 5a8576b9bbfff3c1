/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.props;

/**
 * How one resource is indexed.
 */
public interface ResourceProperties {

  /**
   * @return Whether the resource is a reusable topic.
   */
  boolean isReusableTopic();

  /**
   * @return true to index the resource even when its content did not change.
   */
  default boolean forceReindex() {
    return false;
  }
}
