package com.valtevik.text.search.service.indexer.webhelp;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.ErrorHandler;

/**
 * Handles errors and warnings during the Webhelp indexing process.
 */
public class WebhelpIndexErrorHandler implements ErrorHandler {

  private static final Logger log = LoggerFactory.getLogger(WebhelpIndexErrorHandler.class);
  private final LogWriter logWriter;

  /**
   * Constructs a WebhelpIndexErrorHandler with a specified LogWriter.
   *
   * @param logWriter the LogWriter used to write error and warning messages to a log file.
   */
  public WebhelpIndexErrorHandler(LogWriter logWriter) {
    this.logWriter = logWriter;
  }

  /**
   * Handles an error that occurred during the indexing process.
   *
   * @param resource the URL of the resource that failed to be indexed.
   * @param e the exception that was thrown while attempting to index the resource.
   * @throws IOException if an I/O error occurs during logging the error.
   */
  public void error(URL resource, Exception e) throws IOException {
    // Resource failures are only recorded; nothing is rethrown, so indexing continues with the
    // other resources.
    String message = "Failed to index " + resource + ". Cause: " + e.getMessage();
    logWriter.writeToFileLog(message + "\n");
    log.error(message, e);
  }

  /**
   * Handles a warning that occurred during the indexing process.
   *
   * @param resource the URL of the resource that triggered the warning.
   * @param e the exception associated with the warning.
   * @throws IOException if an I/O error occurs during logging the warning.
   */
  public void warning(URL resource, Exception e) throws IOException {
    // A warning means the resource is left out of the index, not that indexing stops.
    String message = "Skipping from index: " + resource + ". Cause: " + e.getMessage();
    logWriter.writeToFileLog(message + "\n");
    log.warn(message, e);
  }

  /**
   * Logs a message to the log file.
   *
   * @param message the message to log.
   */
  public void log(String message) {
    // Messages reach only the task log file, not the application log.
    logWriter.writeToFileLog(message + "\n");
  }
}
