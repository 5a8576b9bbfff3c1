/*
 * Exception for a request to stop an indexing task that cannot be stopped; it takes no arguments.
 */
package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

public class CannotTerminateIndexingTaskException extends IndexerApiException
{
 
  /**
   * UID.
   */
  private static final long serialVersionUID = -8589301646066122059L;

  /**
   * Constructor.
   */
  public CannotTerminateIndexingTaskException()
  {
    // The message is a fixed constant, so every instance reports the same text with HTTP 409
    // Conflict.
    super(ApiExceptionMessage.CANNOT_TERMINATE_TASK, HttpStatus.CONFLICT);
  }
}
