/*
 * Signals that a search query was rejected for its length, passing a fixed message and the HTTP
 * 413 Payload Too Large status to its superclass.
 */
package com.valtevik.text.search.service.indexer.search;

import com.valtevik.text.search.service.api.error.IndexerApiException;

import org.springframework.http.HttpStatus;

public class SearchQueryTooLongException extends IndexerApiException {
  private static final long serialVersionUID = 9098317192539475129L;

  public SearchQueryTooLongException() {
    super("Search query too long", HttpStatus.PAYLOAD_TOO_LARGE);
  }
}
