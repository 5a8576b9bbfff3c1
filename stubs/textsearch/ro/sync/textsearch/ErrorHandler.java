/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.IOException;
import java.net.URL;

/**
 * Receives the problems met while indexing resources; indexing goes on after each call.
 */
public interface ErrorHandler {

  /**
   * A resource could not be indexed.
   *
   * @param resource The resource.
   * @param e The cause.
   * @throws IOException When reporting fails.
   */
  void error(URL resource, Exception e) throws IOException;

  /**
   * A resource, or a part of it, was left out of the index.
   *
   * @param resource The resource.
   * @param e The cause.
   * @throws IOException When reporting fails.
   */
  void warning(URL resource, Exception e) throws IOException;

  /**
   * An informative message.
   *
   * @param message The message.
   */
  void log(String message);
}
