/*
 * Supplies indexing properties for each resource, and every URL gets the same properties.
 */
package com.valtevik.text.search.service.indexer;

import java.net.URL;

import ro.sync.textsearch.props.ResourceProperties;
import ro.sync.textsearch.props.ResourcePropertiesProvider;

public class DefaultResourcesPropertiesProvider implements ResourcePropertiesProvider {

  @Override
  public ResourceProperties getProperties(URL resource) {
    // The URL is ignored, so every resource is reported as not being a reusable topic.
    return new DefaultResourcesProperties(false);
  }

}
