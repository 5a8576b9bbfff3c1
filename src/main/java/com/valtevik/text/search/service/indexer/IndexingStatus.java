package com.valtevik.text.search.service.indexer;

/**
 * Enumerate indexer status for a index.
 */
public enum IndexingStatus {
 /**
  * The tasks shown set IN_PROGRESS, then end with READY or FAILED.
  */
 SCHEDULED,
 IN_PROGRESS,
 READY,
 FAILED,
 TERMINATED
}
