package com.valtevik.text.search.service.api.repositories;

import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.indexer.IndexingStatus;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Bulk updates for WebhelpIndex rows; loaded entities are not refreshed by them.
 */
@Repository
public interface WebhelpIndexesRepository extends CrudRepository<WebhelpIndex, Long>
{

  /**
   * Update the index status.
   * 
   * @param id The id.
   * @param indexingStatus The status.
   */
  @Transactional
  @Modifying
  @Query("UPDATE webhelp_indexes i SET i.status = ?2 WHERE i.id = ?1")
  public void setIndexingStatus(Long id, IndexingStatus indexingStatus);
  
  /**
   * Update index update date.
   * 
   * @param id The id.
   * @param lastUpdated The update date.
   */
  @Transactional
  @Modifying
  @Query(value = "UPDATE webhelp_indexes SET update_date = ?2 WHERE id = ?1", nativeQuery = true)
  public void setIndexUpdateDate(Long id, long lastUpdated);
}
