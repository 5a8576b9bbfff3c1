package com.valtevik.text.search.service.indexer;

import ro.sync.textsearch.props.ResourceProperties;

/**
 * Information about how an indexed resource should be processed.
 *
 */
public class DefaultResourcesProperties implements ResourceProperties {
  
  /**
   * Whether the resource is a reusable topic.
   */
  protected boolean isReusableTopic;
  
  /**
   * Constructor.
   * 
   * @param isReusableTopic Whether the resource is a reusable topic.
   */
  public DefaultResourcesProperties(boolean isReusableTopic) {
    // Kept as given; the provider in this package always passes false.
    this.isReusableTopic = isReusableTopic;
  }

  @Override
  public boolean isReusableTopic() {
    return isReusableTopic;
  }


}
