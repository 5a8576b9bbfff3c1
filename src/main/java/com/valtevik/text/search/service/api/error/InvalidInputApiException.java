/*
 * General bad-input API error: the caller supplies the message and the status is always HTTP 400
 * Bad Request.
 */
package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

public class InvalidInputApiException extends IndexerApiException
{

  /**
   * UID.
   */
  private static final long serialVersionUID = -2723744465619067976L;
  
  /**
   * Constructor.
   * 
   * @param message The message.
   */
  public InvalidInputApiException(String message)
  {
    // The message text is passed on unchanged, with no pattern formatting.
    super(message, HttpStatus.BAD_REQUEST);
  }
}
