package com.valtevik.text.search.service.ai.openai;

/**
 * Unchecked, so callers are not forced to catch it.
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
  public OpenAIException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor.
   * @param message Message.
   */
  public OpenAIException(String message) {
    super(message);
  }
}
