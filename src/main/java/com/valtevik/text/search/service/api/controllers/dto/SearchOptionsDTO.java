package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import ro.sync.textsearch.SearchOptions;

/**
 * DTO for search options.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SearchOptionsDTO {
  /**
   * The search scope.
   */
  private SearchOptions.SearchScope searchScope;

  /**
   * The string default join operator.
   */
  private SearchOptions.DefaultJoinOperator defaultJoinOperator;

  /**
   * exact search means that the query will not be searched
   * with WildCard. TRUE - fuzziness and prefix search is off. 
   */
  private boolean exactSearch = false;

  /**
   * The type of review.
   */
  private SearchOptions.ReviewType reviewType;

  /**
   * The name of review.
   */
  private String reviewAuthorName;
  
  /**
   * The date for review.
   */
  private long reviewRecentThan = -1;
  
  /**
   * The review mode.
   */
  private SearchOptions.ReviewReturnStructureMode reviewReturnMode;

  /**
   * All the elements type following these examples
   * along paragraph.
   * concept/p
   *  topic/p
   */
  private List<String> elementTypeFilter;

  /**
   * The resource URL filter. 
   */
  private String resourceURLFilter;

  /**
   * Start highlighting tag. 
   */
  private String highlightStartTag = "";

  /**
   * Stop Highlight tag.
   */
  private String highlightEndTag = "";

  /**
   * true if the search will use a highlighter.
   */
  private boolean isHighlighting = true;

  /**
   * The maximum hits for which the highlight will be on.
   */
  private int highlightMaximumHitsNumber = 10;

  /**
   * The maximum doc chars to be analyzed for the Highlighter.
   */
  private int highlightMaximumDocCharsToAnalyze = 51200;
}
