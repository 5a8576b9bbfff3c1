package com.valtevik.text.search.service.indexer.webhelp;

/**
 * Enum representing the different operations that can trigger an index operation.
 */
public enum IndexTriggerOperation {

  /**
   * Indicates that the index operation was triggered manually.
   */
  MANUAL,

  /**
   * Indicates that the index operation was triggered automatically due to changes in the documentation.
   */
  AUTOMATIC_DOCUMENTAION,
  
  /**
   * Indicates that the index operation was triggered automatically due to changes to the OpenAI Connection.
   */
  AUTOMATIC_OPENAI
}
