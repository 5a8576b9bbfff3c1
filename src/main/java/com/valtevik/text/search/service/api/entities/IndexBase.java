package com.valtevik.text.search.service.api.entities;

import com.valtevik.text.search.service.indexer.IndexingStatus;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What the DITA and the WebHelp index entities have in common: the ID and the indexing status.
 */
@MappedSuperclass
@Getter
@Setter
@ToString
public abstract class IndexBase {
  /**
   * The ID of the index.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The indexing status.
   */
  @Enumerated(EnumType.STRING)
  private IndexingStatus status;
}
