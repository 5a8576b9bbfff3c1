/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports indexing problems to the application log.
 */
public class DefaultErrorHandler implements ErrorHandler {

  private static final Logger log = LoggerFactory.getLogger(DefaultErrorHandler.class);

  @Override
  public void error(URL resource, Exception e) {
    log.error("Failed to index {}: {}", resource, e.getMessage());
  }

  @Override
  public void warning(URL resource, Exception e) {
    log.warn("Skipping {}: {}", resource, e.getMessage());
  }

  @Override
  public void log(String message) {
    log.info(message);
  }
}
