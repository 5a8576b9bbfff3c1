package com.valtevik.text.search.service.ai.openai;

import org.springframework.web.client.RestClientException;

/**
 * Unchecked, so callers are not forced to catch it; the only constructor expects a
 * RestClientException as cause.
 */
public class OpenAIException extends RuntimeException {

  /**
   * Version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param message Message.
   * @param cause Cause.
   */
  public OpenAIException(String message, RestClientException cause) {
    super(message, cause);
  }
}
