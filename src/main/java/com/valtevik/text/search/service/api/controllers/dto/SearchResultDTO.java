package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.valtevik.text.search.service.indexer.search.SearchDocumentResponse;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/** 
 * Represents DTO for the Search results.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@AllArgsConstructor
@ToString
public class SearchResultDTO {
  /** 
   * The Id of this search result.
   */
  private long id;
  
  /** 
   * The page size.
   */
  private int pageSize;
  
  /** 
   * The current page.
   */
  private int currentPage;
  
  /** 
   * The total hits.
   */
  private int totalHits;
  
  /** 
   * The highlight tokens.
   */
  private List<String> highlightTokens;
  
  /** 
   * The matching document facet count map.
   */
  private Map<String, Integer> matchingDocumentFacetCount;
  
  /** 
   * The documents.
   */
  private List<SearchDocumentResponse> documents;
}
