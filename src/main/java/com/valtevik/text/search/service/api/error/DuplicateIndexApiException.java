/*
 * API error for a duplicate index, where the caller supplies the message text.
 */
package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

public class DuplicateIndexApiException extends IndexerApiException
{
  /**
   * UID.
   */
  private static final long serialVersionUID = -2544095135504992161L;

  /**
   * Constructor.
   * 
   * @param message The message.
   */
  public DuplicateIndexApiException(String message)
  {
    // The message is passed on unformatted; only the status, 409 Conflict, is fixed here.
    super(message, HttpStatus.CONFLICT);
  }
}
