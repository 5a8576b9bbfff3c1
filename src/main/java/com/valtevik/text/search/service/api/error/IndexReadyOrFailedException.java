/*
 * Builds an API error whose message names an index status and is reported as HTTP 409 Conflict.
 */
package com.valtevik.text.search.service.api.error;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

public class IndexReadyOrFailedException extends IndexerApiException
{
 
  /**
   * UID.
   */
  private static final long serialVersionUID = -1646287941122011587L;

  /**
   * Constructor.
   * 
   * @param status The status. 
   */
  public IndexReadyOrFailedException(String status)
  {
    // The status is lower-cased before it goes into the message pattern, so FAILED becomes failed;
    // a null status throws NullPointerException here.
    super(
        MessageFormat.format(ApiExceptionMessage.INDEX_READY_OR_FAILED, status.toLowerCase()), 
        HttpStatus.CONFLICT);
  }
}
