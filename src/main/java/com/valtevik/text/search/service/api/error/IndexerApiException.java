package com.valtevik.text.search.service.api.error;

import org.springframework.http.HttpStatus;

/**
 * An API error that carries the HTTP status it is answered with.
 */
public class IndexerApiException extends RuntimeException {

  /**
   * UID.
   */
  private static final long serialVersionUID = 4650148478221526301L;

  /**
   * The HTTP status of the answer.
   */
  private final HttpStatus httpStatus;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param httpStatus The HTTP status of the answer.
   */
  public IndexerApiException(String message, HttpStatus httpStatus) {
    // The message goes to RuntimeException, so getMessage() returns it. The status is stored as
    // given, null included.
    super(message);
    this.httpStatus = httpStatus;
  }

  /**
   * Constructor.
   *
   * @param message The message.
   * @param httpStatus The HTTP status of the answer.
   * @param cause The cause.
   */
  public IndexerApiException(String message, HttpStatus httpStatus, Throwable cause) {
    // Same as the other constructor, but keeps the underlying failure as the cause.
    super(message, cause);
    this.httpStatus = httpStatus;
  }

  /**
   * @return The HTTP status of the answer.
   */
  public HttpStatus getHttpStatus() {
    return httpStatus;
  }
}
