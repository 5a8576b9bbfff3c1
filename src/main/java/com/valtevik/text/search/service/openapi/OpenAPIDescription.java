package com.valtevik.text.search.service.openapi;

/**
 * Text search OpenAPI parameter descriptions.
 */
public class OpenAPIDescription {
  /**
   * Resources repository URL.
   */
  public static final String REPOSITORY_URL_PARAM = "Resources repository URL";
  /**
   * Repository branch.
   */
  public static final String REPOSITORY_BRANCH_PARAM = "Repository branch";
  /**
   * Text search indexing options.
   */
  public static final String INDEXING_OPTIONS_PARAM = "Text search indexing options";
  /**
   * Refresh index request body parameter.
   */
  public static final String REFRESH_INDEX_REQUEST_BODY_PARAM =
      "Object that specifies the list of files to update, list of files to remove from index and text search indexing options.";
  /**
   * Index ID.
   */
  public static final String INDEX_ID_PARAM = "The index ID";

  /**
   * The search query.
   */
  public static final String SEARCH_QUERY_PARAM = "The search query string";
  /**
   * Current page.
   */
  public static final String CURRENT_PAGE_PARAM = "Current page parameter";
  /**
   * Page size.
   */
  public static final String PAGE_SIZE_PARAM = "Number of results per page";
  /**
   * Search options.
   */
  public static final String SEARCH_OPTIONS_PARAM = "Search options";
  /**
   * Search request body.
   */
  public static final String SEARCH_REQUEST_BODY = "Search Options & Selected files to search in.";
  /**
   * Object used to specify if this is a exact search or not.
   */
  public static final String EXACT_SEARCH_PARAM = "True if only exact matches are needed.";
  
  /**
   * The default join operator.
   */
  public static final String DEFAULT_JOIN_OPERATOR = "The default join operator.";
  /**
   * The base URL of the indexed WebHelp.
   */
  public static final String BASE_URL = "The WebHelp base URL.";

  /**
   * A list of wanted elements (by tag and classes) to be ignored.
   */
  public static final String IGNORED_ELEMENTS = "The list of wanted elements (by tag and classes) to be ignored.";

  /**
   * The two letter content language code.
   */
  public static final String LANG_PARAM = "The two letter content language code.";

  /**
   * A list of stop words (e.g: a, is, the), if empty, default English set is used.
   */
  public static final String STOP_WORDS_PARAM =
      "The list of stop words (e.g: a, is, the), if empty, default English set is used.";
  /**
   * Boolean to specify if highlighting should be used.
   */
  public static final String HIGHLIGHT_PARAM = "'true' if the results should be highlighted.";
  /**
   * The Highlight start tag.
   */
  public static final String HIGHLIGHT_START_TAG_PARAM = "The start tag for the result highlight.";
  /**
   * The Highlight end tag.
   */
  public static final String HIGHLIGHT_END_TAG_PARAM = "The end tag for the result highlight.";
  /**
   * The maximum number of search result hits (documents) to be highlighted
   */
  public static final String HIGHLIGHT_MAX_HITS_NR_PARAM =
      "The maximum number of search result hits (documents) to be highlighted..";
  /**
   * The maximum size (in characters) from each search result document to be analyzed in order to
   * determine the areas to be highlighted.
   */
  public static final String HIGHLIGHT_MAX_CHARS_TO_ANALYZE_PARAM =
      "The maximum size (in characters) from each search result document to be analyzed in order to determine the areas to be highlighted. ";
  
  /**
   * The selected documents.
   */
  public static final String SELECTED_DOCUMENTS_PARAM = "The list of wanted documents in search result response.";
  
  /**
   * Token parameter
   */
  public static final String TOKEN = "The token used for Content Fusion Topic identification.";
  
  /**
   * Text for the facets collection parameter, in the same style as the other descriptions.
   */
  public static final String FACETS_COLLECTION = "The collection of facets to be used for search.";

  /**
   * Holds only constants, so no instances are allowed.
   */
  private OpenAPIDescription() {}
}
