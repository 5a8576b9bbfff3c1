/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.completion;

/**
 * How completions are computed.
 */
public class CompletionOptions {

  private final int minimumPrefixSize;
  private final int maximumSuggestions;

  private CompletionOptions(Builder builder) {
    this.minimumPrefixSize = builder.minimumPrefixSize;
    this.maximumSuggestions = builder.maximumSuggestions;
  }

  /**
   * @return The shortest last word that gets completions.
   */
  public int getMinimumPrefixSize() {
    return minimumPrefixSize;
  }

  /**
   * @return The most completions returned.
   */
  public int getMaximumSuggestions() {
    return maximumSuggestions;
  }

  /**
   * Builds completion options.
   */
  public static class Builder {
    private int minimumPrefixSize = 2;
    private int maximumSuggestions = 10;

    /**
     * @param minimumPrefixSize The shortest last word that gets completions.
     * @return This builder.
     */
    public Builder withMinimumPrefixSize(int minimumPrefixSize) {
      this.minimumPrefixSize = minimumPrefixSize;
      return this;
    }

    /**
     * @return The options.
     */
    public CompletionOptions build() {
      return new CompletionOptions(this);
    }
  }
}
