package com.valtevik.text.search.service.indexer.error;

/**
 * Runtime wrapper exception for an error that occured while parsing/indexing XML files.
 */
public class ParserRuntimeException extends RuntimeException{

  /**
   * Fixed serial version so serialized instances stay compatible while the class shape is
   * unchanged.
   */
  private static final long serialVersionUID = -1015271451880378683L;

  /**
   * 
   * @param message The message.
   * @param cause The cause.
   */
  public ParserRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

}
