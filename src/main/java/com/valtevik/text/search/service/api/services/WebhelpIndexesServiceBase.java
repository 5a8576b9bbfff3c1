package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for WebhelpIndexesService.
 * 
 *
 */
public class WebhelpIndexesServiceBase extends IndexingBase {

  /**
   * Operations for fulltext indices.
   */
  @Autowired
  protected WebhelpIndexesRepository webhelpIndexesRepository;

  /**
   * Get all indices definitions.
   * 
   * @return All indices definitions.
   */
  public Iterable<WebhelpIndex> getAllWebhelpIndexes() {
    // Returns whatever the repository yields; with no definitions stored this is an empty
    // iterable, not null.
    return webhelpIndexesRepository.findAll();
  }

}
