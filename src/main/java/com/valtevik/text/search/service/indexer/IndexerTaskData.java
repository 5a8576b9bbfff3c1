/*
 * Holds one indexing job's options and index entity, and derives that index's directories from the
 * root location and the index ID. For root "/data" and index ID 7, the workspace is /data/7, the
 * files directory /data/7/index and the logs directory /data/7/logs.
 */
package com.valtevik.text.search.service.indexer;

import static com.valtevik.text.search.service.indexer.IndexingContstants.INDEXING_FILES_DIRECTORY;
import static com.valtevik.text.search.service.indexer.IndexingContstants.INDEXING_LOGS_DIRECTORY;

import com.valtevik.text.search.service.api.entities.IndexBase;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import ro.sync.textsearch.IndexingOptions;

/**
 * Indexer parameters and indexes directories.
 */
public class IndexerTaskData {
	private IndexingOptions indexingOptions;
	private IndexBase index;
	private String indexesRootLocation;
	
	public File getIndexingFilesDirectory() {
		// The index must already have an ID here. A null ID makes toString throw a
		// NullPointerException.
		return Paths.get(indexesRootLocation, index.getId().toString(), INDEXING_FILES_DIRECTORY).toFile();
	}

	public File getIndexingLogsDirectory() {
		return Paths.get(indexesRootLocation, index.getId().toString(), INDEXING_LOGS_DIRECTORY).toFile();
	}
	
	public Path getIndexWorkspacePath() {
	  return Paths.get(indexesRootLocation, index.getId().toString());
	}

	public IndexerTaskData(IndexingOptions indexingOptions, IndexBase index, String indexesRootLocation) {
		super();
		this.indexingOptions = indexingOptions;
		this.index = index;
		this.indexesRootLocation = indexesRootLocation;
	}

	public IndexingOptions getIndexingOptions() {
		return indexingOptions;
	}

	public IndexBase getIndex() {
		return index;
	}
}
