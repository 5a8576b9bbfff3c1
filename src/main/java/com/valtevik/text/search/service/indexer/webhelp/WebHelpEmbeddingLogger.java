package com.valtevik.text.search.service.indexer.webhelp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.webhelp.embeddings.EmbeddingLogger;

/**
 * Implementation of EmbeddingLogger for WebHelp indexing.
 * Writes embedding processing logs to the log writer.
 */
public class WebHelpEmbeddingLogger implements EmbeddingLogger {

  private static final Logger log = LoggerFactory.getLogger(WebHelpEmbeddingLogger.class);

  private final LogWriter logWriter;
  private int successCount = 0;
  private int failureCount = 0;

  /**
   * Constructor.
   * 
   * @param logWriter The log writer to write logs to.
   */
  public WebHelpEmbeddingLogger(LogWriter logWriter) {
    this.logWriter = logWriter;
  }

  /**
   * Exceptions go to both the task log file and the application log, so users see the message and
   * operators see the stack trace.
   */
  @Override
  public void log(Exception e) {
    logWriter.writeExceptionToFileLog(e);
    log.error(e.getMessage(), e);
  }

  @Override
  public void log(String message) {
    // A newline is added here, so callers pass messages without a trailing line break.
    logWriter.writeToFileLog(message + "\n");
  }

  @Override
  public void handleOpenAIResult(int resultCode) {
    // A result code of 1 marks a successful request
    if (resultCode == 1) {
      // The counters are plain ints with no synchronization, so counts are only reliable if
      // results arrive on one thread.
      successCount++;
    } else {
      failureCount++;
    }
  }

  /**
   * Get the count of successful OpenAI API calls.
   * 
   * @return Number of successful OpenAI API calls.
   */
  public int getOpenAISuccessCount() {
    return successCount;
  }

  /**
   * Get the count of failed OpenAI API calls.
   * 
   * @return Number of failed OpenAI API calls.
   */
  public int getOpenAIFailureCount() {
    return failureCount;
  }
}
