package com.valtevik.text.search.service.indexer.search;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * One search hit, as the response fields built from the stored Lucene fields.
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SearchDocumentResponse {
  /**
   * The response fields, by name.
   */
  private Map<String, String> fields;
}
