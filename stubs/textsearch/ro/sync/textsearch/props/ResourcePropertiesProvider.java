/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.props;

import java.net.URL;

/**
 * Gives the properties of each resource to index.
 */
public interface ResourcePropertiesProvider {

  /**
   * @param resource The resource.
   * @return Its properties.
   */
  ResourceProperties getProperties(URL resource);
}
