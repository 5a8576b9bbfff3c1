package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.valtevik.text.search.service.indexer.IndexingStatus;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * DTO representing index data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@AllArgsConstructor
@ToString
public class IndexDTO {
  /**
   * The unique identifier for the index.
   */
  private Long indexId;

  /**
   * The URL of the resource associated with this index.
   */
  private URL resourcesUrl;

  /**
   * The current indexing status of the index.
   */
  private IndexingStatus status;
}
