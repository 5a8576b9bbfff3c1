package com.valtevik.text.search.service.api.controllers.dto;

import java.util.Collections;
import java.util.List;

import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchOptions.Builder;
import ro.sync.textsearch.SearchOptions.DefaultJoinOperator;
import ro.sync.textsearch.SearchOptions.ReviewReturnStructureMode;
import ro.sync.textsearch.SearchOptions.ReviewType;
import ro.sync.textsearch.SearchOptions.SearchScope;

/**
 * Convert DTO to {@link SearchOptions} objects.
 * 
 *
 */
public class SearchOptionsConvertor {
  /**
   * Private constructor.
   */
  private SearchOptionsConvertor() {
  }

  /**
   * Get the search options from DTO.
   * 
   * @param searchOptionsDTO The DTO object.
   * @param currentPage      The current page.
   * @param pageSize         The page size.
   * 
   * @return The corresponding search options.
   */
  public static SearchOptions fromDTO(SearchOptionsDTO searchOptionsDTO, int currentPage, int pageSize) {
    // Passes an empty list instead of null for the selected resources. Callers that give no subset
    // still hand the builder a list.
    return fromDTO(searchOptionsDTO, currentPage, pageSize, Collections.emptyList());
  }

  /**
   * Get the search options from DTO.
   * 
   * @param searchOptionsDTO  The DTO object.
   * @param currentPage       The current page.
   * @param pageSize          The page size.
   * @param selectedResources Subset of the resources from the search scope.
   * 
   * 
   * @return The corresponding search options.
   */
  public static SearchOptions fromDTO(SearchOptionsDTO searchOptionsDTO, int currentPage, int pageSize,
      List<String> selectedResources) {
    Builder searchOptionsBuilder = new Builder();
    // The hit limit covers every page up to the requested one, not just that page, so paging can
    // slice the requested page from the top hits. For example, page 3 with page size 20 asks for
    // 60 hits. A large page number times a large page size can overflow int.
    searchOptionsBuilder.withMaximumHitsNumber(currentPage * pageSize);
    // A DTO field that is absent from the request arrives here as null. Only the primitive fields
    // fall back to their DTO defaults.
    searchOptionsBuilder.withSearchScope(searchOptionsDTO.getSearchScope());
    searchOptionsBuilder.withDefaultJoinOperator(searchOptionsDTO.getDefaultJoinOperator());
    searchOptionsBuilder.withExactSearch(searchOptionsDTO.isExactSearch());
    searchOptionsBuilder.withReviewType(searchOptionsDTO.getReviewType());
    searchOptionsBuilder.withReviewAuthorName(searchOptionsDTO.getReviewAuthorName());
    searchOptionsBuilder.withReviewRecentThan(searchOptionsDTO.getReviewRecentThan());
    searchOptionsBuilder.withReviewReturnMode(searchOptionsDTO.getReviewReturnMode());
    searchOptionsBuilder.withElementTypeFilter(searchOptionsDTO.getElementTypeFilter());
    searchOptionsBuilder.withResourceURLFilter(searchOptionsDTO.getResourceURLFilter());
    searchOptionsBuilder.withHighlightStartTag(searchOptionsDTO.getHighlightStartTag());
    searchOptionsBuilder.withHighlightEndTag(searchOptionsDTO.getHighlightEndTag());
    searchOptionsBuilder.withHighlighting(searchOptionsDTO.isHighlighting());
    searchOptionsBuilder.withHighlightMaximumHitsNumber(searchOptionsDTO.getHighlightMaximumHitsNumber());
    // The highlighter character limit is fixed here at 51200. The
    // highlightMaximumDocCharsToAnalyze value sent in the DTO is never read.
    searchOptionsBuilder.withHighlightMaximumDocCharsToAnanlyze(51200);
    searchOptionsBuilder.withPagination(true);
    searchOptionsBuilder.withCurrentPage(currentPage);
    searchOptionsBuilder.withPageSize(pageSize);
    searchOptionsBuilder.withSelectedResources(selectedResources);

    return searchOptionsBuilder.build();
  }

  /**
   * 
   * @param exactSearch           true if the search is exact.
   * @param defaultJoinOperator   The default join operator.
   * @param maxhitsNumber         The maximum hits number.
   * @param currentPage           The page to return.
   * @param pageSize              The page size.
   * @param highlight             true if we have highlight.
   * @param highlightStartTag     The start tag used in highlight.
   * @param highlightEndTag       The end tag used in highlight.
   * @param highlightMaxHitNumber The maximum value of results that will be
   *      highlighted.
   * @param facets                The search facet.
   * @param searchScope           The search scope.
   * 
   * @return The search options for webhelp.
   */
  public static SearchOptions forWebHelp(
      boolean exactSearch,
      DefaultJoinOperator defaultJoinOperator,
      int maxhitsNumber,
      int currentPage, 
      int pageSize, 
      boolean highlight, 
      String highlightStartTag,
      String highlightEndTag, 
      int highlightMaxHitNumber,
      String facets,
      SearchScope searchScope) {
    Builder searchOptionsBuilder = new Builder();
    searchOptionsBuilder.withMaximumHitsNumber(maxhitsNumber);
    searchOptionsBuilder.withSearchScope(searchScope);
    searchOptionsBuilder.withDefaultJoinOperator(defaultJoinOperator);
    searchOptionsBuilder.withExactSearch(exactSearch);
    searchOptionsBuilder.withReviewType(ReviewType.HIGHLIGHT);
    // The review and filter settings for WebHelp are fixed constants rather than values from the
    // caller. Only the parameters of this method vary between WebHelp searches.
    searchOptionsBuilder.withReviewAuthorName("reviewAuthorName");
    searchOptionsBuilder.withReviewRecentThan(-1);
    searchOptionsBuilder.withReviewReturnMode(ReviewReturnStructureMode.INTERLEAVED);
    searchOptionsBuilder.withElementTypeFilter(List.of("elementTypeFilter0"));
    searchOptionsBuilder.withResourceURLFilter("resourceURLFilter");
    searchOptionsBuilder.withHighlightStartTag(highlightStartTag);
    searchOptionsBuilder.withHighlightEndTag(highlightEndTag);
    searchOptionsBuilder.withHighlighting(highlight);
    searchOptionsBuilder.withHighlightMaximumHitsNumber(highlightMaxHitNumber);
    searchOptionsBuilder.withHighlightMaximumDocCharsToAnanlyze(51200);
    searchOptionsBuilder.withPagination(true);
    searchOptionsBuilder.withCurrentPage(currentPage);
    searchOptionsBuilder.withPageSize(pageSize);
    // Advanced scoring and facets are set only on the WebHelp path. fromDTO leaves both at the
    // builder defaults.
    searchOptionsBuilder.withAdvancedScoring(true);
    searchOptionsBuilder.withFacets(facets);
    return searchOptionsBuilder.build();
  }
}
