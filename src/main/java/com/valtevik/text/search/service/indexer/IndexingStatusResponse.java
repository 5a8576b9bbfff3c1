/*
 * Carries an index's indexing status, creation and update times, and whether a log file exists,
 * for JSON output. Because of NON_NULL inclusion, any field left unset by the shorter constructors
 * is omitted rather than written as null. A response built with only a status therefore serializes
 * just indexingStatus.
 */
package com.valtevik.text.search.service.indexer;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class IndexingStatusResponse {
	private IndexingStatus indexingStatus;
	private Long creationDate;
	private Long updateDate;
	private Boolean indexHasLogFile;

  public IndexingStatus getIndexingStatus() {
    return indexingStatus;
  }
  
  public Long getCreationDate() {
 		return creationDate;
 	}
  
  public Long getUpdateDate() {
    return updateDate;
  }
  
  public Boolean getIndexHasLogFile() {
    return indexHasLogFile;
  }
  

  public IndexingStatusResponse() {
    super();
  }

  public IndexingStatusResponse(IndexingStatus indexingStatus) {
    super();
    this.indexingStatus = indexingStatus;
  }

  public IndexingStatusResponse(IndexingStatus indexingStatus, Long creationDate, Long updateDate,
  		Boolean indexHasLogFile) {
    super();
    this.indexingStatus = indexingStatus;
    this.creationDate = creationDate;
    this.updateDate = updateDate;
    this.indexHasLogFile = indexHasLogFile;
  }
  
}
