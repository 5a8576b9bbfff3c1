/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp;

/**
 * One completion of a search prefix.
 */
public class SearchSuggestion {

  private final String suggestion;
  private final Float score;

  /**
   * @param suggestion The completed query.
   * @param score Its score; higher is better.
   */
  public SearchSuggestion(String suggestion, Float score) {
    this.suggestion = suggestion;
    this.score = score;
  }

  /**
   * @return The completed query.
   */
  public String getSuggestion() {
    return suggestion;
  }

  /**
   * @return The score.
   */
  public Float getScore() {
    return score;
  }
}
