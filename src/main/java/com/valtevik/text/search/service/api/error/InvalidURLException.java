/*
 * Reports a rejected URL as an API error with HTTP 400 Bad Request.
 */
package com.valtevik.text.search.service.api.error;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class InvalidURLException extends IndexerApiException
{

  /**
   * UID.
   */
  private static final long serialVersionUID = -2000884513777122659L;

  /**
   * Constructor.
   * 
   * @param inputURL The URL.
   */
  public InvalidURLException(String inputURL)
  {
    // The raw input string, not a parsed URL, is placed into the message pattern, so input that
    // never parsed as a URL can still be quoted.
    super(
        MessageFormat.format(ApiExceptionMessage.INVALID_URL, inputURL), 
        HttpStatus.BAD_REQUEST);
  }
}
