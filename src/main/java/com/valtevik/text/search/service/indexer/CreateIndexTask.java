/*
 * Builds a whole index for one index entry as a Runnable. It marks the status IN_PROGRESS, then
 * READY after indexing succeeds, or FAILED on an interrupt or an IOException. The engine it opens
 * is published in a volatile field shared with cancel(), which may be called from another thread.
 * cancel() is synchronized and nulls the field after closing, so the engine is closed once, by
 * whichever of cancel() and the finally block runs first.
 */
package com.valtevik.text.search.service.indexer;

import com.valtevik.text.search.service.api.repositories.IndexesRepository;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.DefaultErrorHandler;
import ro.sync.textsearch.IndexerEngineAuthorized;

public class CreateIndexTask implements IndexerTask {
	private static final Logger log = LoggerFactory.getLogger(CreateIndexTask.class);

	protected IndexesRepository indexesRepository;
	private List<URL> resourcesToIndex;
	private IndexerTaskData indexerTaskData;
	/**
	 * Volatile so that a cancel() running on another thread sees the engine that run() has just
	 * stored.
	 */
	private volatile IndexerEngineAuthorized indexerEngine;
	private String documentStorageUsername;
	private String documentStoragePassword;

	public CreateIndexTask(IndexesRepository indexesRepository, List<URL> resourcesToIndex, IndexerTaskData indexerTaskData, 
			String documentStorageUsername, String documentStoragePassword) {
		this.indexesRepository = indexesRepository;
		this.resourcesToIndex = resourcesToIndex;
		this.indexerTaskData = indexerTaskData;
		this.documentStorageUsername = documentStorageUsername;
		this.documentStoragePassword = documentStoragePassword;
	}

	@Override
	public void run() {
		Long indexId = indexerTaskData.getIndex().getId(); 
		try {
			log.debug("Start create task {}", indexId);
			indexesRepository.setIndexingStatus(indexId, IndexingStatus.IN_PROGRESS);
			// The engine is kept in a field so that cancel() can close it from another thread
			// while indexing runs; this run goes on with its own reference.
			IndexerEngineAuthorized engine = IndexerEngineProvider.getAuthorizedIndexerEngine(indexerTaskData.getIndexingFilesDirectory(),
					indexerTaskData.getIndexingOptions(), documentStorageUsername, documentStoragePassword);
			indexerEngine = engine;

			// The interrupt flag is checked only after the engine exists. An interrupted run is
			// marked FAILED and returns, and the finally block still closes the engine.
			if (Thread.currentThread().isInterrupted()) {
				indexesRepository.setIndexingStatus(indexId, IndexingStatus.FAILED);
				log.info("Index failed {}", indexId);
				return;
			}

			DefaultErrorHandler errorHandler = new DefaultErrorHandler();
			DefaultResourcesPropertiesProvider propertiesProvider = new DefaultResourcesPropertiesProvider();
			log.debug("Start indexing resources {}", resourcesToIndex);
			// Every URL in resourcesToIndex is indexed with default resource properties, and the
			// errors reported during indexing go to the DefaultErrorHandler.
			engine.index(resourcesToIndex.iterator(), propertiesProvider, errorHandler, null);
			indexesRepository.setIndexingStatus(indexId, IndexingStatus.READY);
			log.info("Index ready {}", indexId);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			indexesRepository.setIndexingStatus(indexId, IndexingStatus.FAILED);
			log.info("Index failed {}", indexId);
		} finally {
			// However the run ends, its engine is closed, unless cancel() has closed it already.
			try {
				cancel();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public synchronized void cancel() throws IOException {
		if (indexerEngine != null) {
			indexerEngine.close();
			indexerEngine = null;
		}
	}

	@Override
	public CompletableFuture<Void> getCleanupFuture() {
		// No cleanup future is offered, so TaskInfo.cancel skips its timed cleanup wait for this
		// task.
		return null;
	}
	
	public List<URL> getResourcesToIndex() {
		return resourcesToIndex;
	}

}
