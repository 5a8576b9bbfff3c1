/*
 * Names of the subdirectories that IndexerTaskData places under each index workspace. The private
 * constructor prevents instantiation.
 */
package com.valtevik.text.search.service.indexer;

public class IndexingContstants {
	public static final String INDEXING_FILES_DIRECTORY = "index";
	public static final String INDEXING_LOGS_DIRECTORY = "logs";

	private IndexingContstants() {
	}
}
