/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.util.List;

/**
 * What a search looks for and what it returns.
 */
public class SearchOptions {

  /** Where the words are looked for. */
  public enum SearchScope {
    /** The text and the title. */
    IN_CONTENT,
    /** The title only. */
    IN_LABEL
  }

  /** How words without an operator are joined. */
  public enum DefaultJoinOperator {
    /** Every word must match. */
    AND,
    /** Any word may match. */
    OR
  }

  /** The review item types of the review markup. */
  public enum ReviewType {
    /** A comment. */
    COMMENT,
    /** Highlighted text. */
    HIGHLIGHT,
    /** Tracked inserted text. */
    INSERTION,
    /** Tracked deleted text. */
    DELETION
  }

  /** How review items come among the other hits. */
  public enum ReviewReturnStructureMode {
    /** Ranked together with the other hits. */
    INTERLEAVED
  }

  /** The most hits looked at; the pages are cut from them. */
  private int maximumHitsNumber = 100;

  /** Where the words are looked for; null is IN_CONTENT. */
  private SearchScope searchScope = SearchScope.IN_CONTENT;

  /** How words without an operator are joined; null is AND. */
  private DefaultJoinOperator defaultJoinOperator = null;

  /** false also matches the words that start with a query word. */
  private boolean exactSearch = false;

  /** Only review items of this type; null for all documents. */
  private ReviewType reviewType = null;

  /** Only review items by this author (any case); null for any. */
  private String reviewAuthorName = null;

  /** Only review items dated at or after this time (UTC ms); -1 for any. */
  private long reviewRecentThan = -1;

  /** How review items come among the other hits. */
  private ReviewReturnStructureMode reviewReturnMode = ReviewReturnStructureMode.INTERLEAVED;

  /** Only text inside these element types (root/element); null or empty for all. */
  private List<String> elementTypeFilter = null;

  /** Only resources whose URI holds this text (any case); null or empty for all. */
  private String resourceURLFilter = null;

  /** Put before each highlighted word. */
  private String highlightStartTag = "";

  /** Put after each highlighted word. */
  private String highlightEndTag = "";

  /** Whether the text of the hits is highlighted. */
  private boolean highlighting = false;

  /** How many hits of the page are highlighted. */
  private int highlightMaximumHitsNumber = 10;

  /** How much of a hit's text the highlighter reads. */
  private int highlightMaximumDocCharsToAnanlyze = 51200;

  /** Whether one page is returned rather than every hit looked at. */
  private boolean pagination = false;

  /** The page returned, from 1. */
  private int currentPage = 1;

  /** The hits on a page. */
  private int pageSize = 10;

  /** Only these resource URIs; null or empty for all. */
  private List<String> selectedResources = null;

  /** Whether title matches weigh more. */
  private boolean advancedScoring = false;

  /** The facet filter, "dimension:value" pairs joined by ';'; null or empty for none. */
  private String facets = null;

  /**
   * @return The most hits looked at; the pages are cut from them.
   */
  public int getMaximumHitsNumber() {
    return maximumHitsNumber;
  }

  /**
   * @return Where the words are looked for; null is IN_CONTENT.
   */
  public SearchScope getSearchScope() {
    return searchScope;
  }

  /**
   * @return How words without an operator are joined; null is AND.
   */
  public DefaultJoinOperator getDefaultJoinOperator() {
    return defaultJoinOperator;
  }

  /**
   * @return false also matches the words that start with a query word.
   */
  public boolean isExactSearch() {
    return exactSearch;
  }

  /**
   * @return Only review items of this type; null for all documents.
   */
  public ReviewType getReviewType() {
    return reviewType;
  }

  /**
   * @return Only review items by this author (any case); null for any.
   */
  public String getReviewAuthorName() {
    return reviewAuthorName;
  }

  /**
   * @return Only review items dated at or after this time (UTC ms); -1 for any.
   */
  public long getReviewRecentThan() {
    return reviewRecentThan;
  }

  /**
   * @return How review items come among the other hits.
   */
  public ReviewReturnStructureMode getReviewReturnMode() {
    return reviewReturnMode;
  }

  /**
   * @return Only text inside these element types (root/element); null or empty for all.
   */
  public List<String> getElementTypeFilter() {
    return elementTypeFilter;
  }

  /**
   * @return Only resources whose URI holds this text (any case); null or empty for all.
   */
  public String getResourceURLFilter() {
    return resourceURLFilter;
  }

  /**
   * @return Put before each highlighted word.
   */
  public String getHighlightStartTag() {
    return highlightStartTag;
  }

  /**
   * @return Put after each highlighted word.
   */
  public String getHighlightEndTag() {
    return highlightEndTag;
  }

  /**
   * @return Whether the text of the hits is highlighted.
   */
  public boolean isHighlighting() {
    return highlighting;
  }

  /**
   * @return How many hits of the page are highlighted.
   */
  public int getHighlightMaximumHitsNumber() {
    return highlightMaximumHitsNumber;
  }

  /**
   * @return How much of a hit's text the highlighter reads.
   */
  public int getHighlightMaximumDocCharsToAnanlyze() {
    return highlightMaximumDocCharsToAnanlyze;
  }

  /**
   * @return Whether one page is returned rather than every hit looked at.
   */
  public boolean isPagination() {
    return pagination;
  }

  /**
   * @return The page returned, from 1.
   */
  public int getCurrentPage() {
    return currentPage;
  }

  /**
   * @return The hits on a page.
   */
  public int getPageSize() {
    return pageSize;
  }

  /**
   * @return Only these resource URIs; null or empty for all.
   */
  public List<String> getSelectedResources() {
    return selectedResources;
  }

  /**
   * @return Whether title matches weigh more.
   */
  public boolean isAdvancedScoring() {
    return advancedScoring;
  }

  /**
   * @return The facet filter, "dimension:value" pairs joined by ';'; null or empty for none.
   */
  public String getFacets() {
    return facets;
  }

  /**
   * Builds search options.
   */
  public static class Builder {
    private final SearchOptions options = new SearchOptions();

    /**
     * @param maximumHitsNumber The most hits looked at; the pages are cut from them.
     * @return This builder.
     */
    public Builder withMaximumHitsNumber(int maximumHitsNumber) {
      options.maximumHitsNumber = maximumHitsNumber;
      return this;
    }

    /**
     * @param searchScope Where the words are looked for; null is IN_CONTENT.
     * @return This builder.
     */
    public Builder withSearchScope(SearchScope searchScope) {
      options.searchScope = searchScope;
      return this;
    }

    /**
     * @param defaultJoinOperator How words without an operator are joined; null is AND.
     * @return This builder.
     */
    public Builder withDefaultJoinOperator(DefaultJoinOperator defaultJoinOperator) {
      options.defaultJoinOperator = defaultJoinOperator;
      return this;
    }

    /**
     * @param exactSearch false also matches the words that start with a query word.
     * @return This builder.
     */
    public Builder withExactSearch(boolean exactSearch) {
      options.exactSearch = exactSearch;
      return this;
    }

    /**
     * @param reviewType Only review items of this type; null for all documents.
     * @return This builder.
     */
    public Builder withReviewType(ReviewType reviewType) {
      options.reviewType = reviewType;
      return this;
    }

    /**
     * @param reviewAuthorName Only review items by this author (any case); null for any.
     * @return This builder.
     */
    public Builder withReviewAuthorName(String reviewAuthorName) {
      options.reviewAuthorName = reviewAuthorName;
      return this;
    }

    /**
     * @param reviewRecentThan Only review items dated at or after this time (UTC ms); -1 for any.
     * @return This builder.
     */
    public Builder withReviewRecentThan(long reviewRecentThan) {
      options.reviewRecentThan = reviewRecentThan;
      return this;
    }

    /**
     * @param reviewReturnMode How review items come among the other hits.
     * @return This builder.
     */
    public Builder withReviewReturnMode(ReviewReturnStructureMode reviewReturnMode) {
      options.reviewReturnMode = reviewReturnMode;
      return this;
    }

    /**
     * @param elementTypeFilter Only text inside these element types (root/element); null or empty for all.
     * @return This builder.
     */
    public Builder withElementTypeFilter(List<String> elementTypeFilter) {
      options.elementTypeFilter = elementTypeFilter;
      return this;
    }

    /**
     * @param resourceURLFilter Only resources whose URI holds this text (any case); null or empty for all.
     * @return This builder.
     */
    public Builder withResourceURLFilter(String resourceURLFilter) {
      options.resourceURLFilter = resourceURLFilter;
      return this;
    }

    /**
     * @param highlightStartTag Put before each highlighted word.
     * @return This builder.
     */
    public Builder withHighlightStartTag(String highlightStartTag) {
      options.highlightStartTag = highlightStartTag;
      return this;
    }

    /**
     * @param highlightEndTag Put after each highlighted word.
     * @return This builder.
     */
    public Builder withHighlightEndTag(String highlightEndTag) {
      options.highlightEndTag = highlightEndTag;
      return this;
    }

    /**
     * @param highlighting Whether the text of the hits is highlighted.
     * @return This builder.
     */
    public Builder withHighlighting(boolean highlighting) {
      options.highlighting = highlighting;
      return this;
    }

    /**
     * @param highlightMaximumHitsNumber How many hits of the page are highlighted.
     * @return This builder.
     */
    public Builder withHighlightMaximumHitsNumber(int highlightMaximumHitsNumber) {
      options.highlightMaximumHitsNumber = highlightMaximumHitsNumber;
      return this;
    }

    /**
     * @param highlightMaximumDocCharsToAnanlyze How much of a hit's text the highlighter reads.
     * @return This builder.
     */
    public Builder withHighlightMaximumDocCharsToAnanlyze(int highlightMaximumDocCharsToAnanlyze) {
      options.highlightMaximumDocCharsToAnanlyze = highlightMaximumDocCharsToAnanlyze;
      return this;
    }

    /**
     * @param pagination Whether one page is returned rather than every hit looked at.
     * @return This builder.
     */
    public Builder withPagination(boolean pagination) {
      options.pagination = pagination;
      return this;
    }

    /**
     * @param currentPage The page returned, from 1.
     * @return This builder.
     */
    public Builder withCurrentPage(int currentPage) {
      options.currentPage = currentPage;
      return this;
    }

    /**
     * @param pageSize The hits on a page.
     * @return This builder.
     */
    public Builder withPageSize(int pageSize) {
      options.pageSize = pageSize;
      return this;
    }

    /**
     * @param selectedResources Only these resource URIs; null or empty for all.
     * @return This builder.
     */
    public Builder withSelectedResources(List<String> selectedResources) {
      options.selectedResources = selectedResources;
      return this;
    }

    /**
     * @param advancedScoring Whether title matches weigh more.
     * @return This builder.
     */
    public Builder withAdvancedScoring(boolean advancedScoring) {
      options.advancedScoring = advancedScoring;
      return this;
    }

    /**
     * @param facets The facet filter, "dimension:value" pairs joined by ';'; null or empty for none.
     * @return This builder.
     */
    public Builder withFacets(String facets) {
      options.facets = facets;
      return this;
    }

    /**
     * @return The options.
     */
    public SearchOptions build() {
      return options;
    }
  }
}
