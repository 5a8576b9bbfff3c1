package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 
 * DTO for refresh API request body.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class DITARefreshIndexRequestBodyDTO {
  /**
   * The list of file paths that must be deleted from index.
   */
  private List<String> deletedFilePaths;
  
  /**
   * The list of file paths that must be updated in the index.
   */
  private List<String> modifiedFilePaths;
  
  /**
   * The DTO for the indexing options.
   */
  private IndexingOptionsDTO indexingOptions;
}
