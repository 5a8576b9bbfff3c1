/*
 * API error with fixed message text and HTTP 400 Bad Request, created with no arguments.
 */
package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

public class IndexInProgressException extends IndexerApiException
{
 
  /**
   * UID.
   */
  private static final long serialVersionUID = 3877922706754263383L;

  /**
   * Constructor.
   */
  public IndexInProgressException()
  {
    // Unlike the conflict errors beside it, this one reports 400 rather than 409.
    super(ApiExceptionMessage.INDEX_IN_PROGRESS, HttpStatus.BAD_REQUEST);
  }
}
