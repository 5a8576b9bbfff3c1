package com.valtevik.text.search.service.api.repositories;

import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

/**
 * Spring Data derives both queries from the method names, using the indexId property of
 * WebhelpIndexInfo.
 */
public interface WebhelpIndexesInfoRepository extends CrudRepository<WebhelpIndexInfo, Long>
{
  /**
   * Returns possibly the index info with the given index id.
   * 
   * @param indexId The index ID.
   * @return The object.
   */
  public Optional<WebhelpIndexInfo> findByIndexId(Long indexId);
  
  /**
   * Removes the index info with the specified id.
   * 
   * @param indexId The id.
   */
  public void deleteByIndexId(Long indexId);
}
