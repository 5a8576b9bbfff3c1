package com.valtevik.text.search.service.api.repositories;

import com.valtevik.text.search.service.api.entities.Index;
import com.valtevik.text.search.service.indexer.IndexingStatus;

import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Index lookups, plus a direct status update that skips loading the entity.
 */
@Repository
public interface IndexesRepository extends CrudRepository<Index, Long>
{
  /**
   * @param token An index token. 
   * @return Returns possibly an index that has the provided token.
   */
  public Optional<Index> findByToken(String token);
  
  /**
   * Update the index status.
   * 
   * @param id The id.
   * @param indexingStatus The status.
   */
  @Transactional
  @Modifying
  @Query("UPDATE indexes i SET i.status = ?2 WHERE i.id = ?1")
  public void setIndexingStatus(Long id, IndexingStatus indexingStatus);
}
