package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

/**
 * Failed to download the index result.
 */
public class DownloadResultException extends IndexerApiException {

  /**
   * Generated serial id.
   */
  private static final long serialVersionUID = -2544095135504992161L;

  /**
   * Constructs a DownloadResultException with a specified detail string.
   *
   * @param detailMessage the detail string to be reported.
   */
  public DownloadResultException(final String detailMessage) {
    // This error always maps to HTTP 500 through the IndexerApiException handler.
    super(detailMessage, HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Constructs a DownloadResultException with a specified detail string and a
   * cause Throwable.
   * 
   * @param detailMessage the detail string to be reported.
   * @param cause         a Throwable to be stored for later retrieval.
   */
  public DownloadResultException(final String detailMessage, final Throwable cause) {
    // The cause is kept for logs only; the response body carries just the detail message.
    super(detailMessage, HttpStatus.INTERNAL_SERVER_ERROR, cause);
  }
}
