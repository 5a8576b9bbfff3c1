/*
 * Updates an existing index in one run: it removes deleted resources, reindexes changed ones, then
 * marks the index READY or FAILED according to the engine's isValid() result. The status is set
 * IN_PROGRESS first. An interrupted thread, any caught exception or an invalid engine each lead to
 * FAILED. As in the create task, the engine sits in a volatile field shared with the synchronized
 * cancel(), so cancel() or the finally block closes it exactly once.
 */
package com.valtevik.text.search.service.indexer;

import com.valtevik.text.search.service.api.entities.IndexBase;
import com.valtevik.text.search.service.api.repositories.IndexesRepository;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.DefaultErrorHandler;
import ro.sync.textsearch.IndexerEngineAuthorized;
import ro.sync.textsearch.props.ResourceProperties;

public class UpdateIndexTask implements IndexerTask {
	private static final Logger log = LoggerFactory.getLogger(UpdateIndexTask.class);

	protected IndexesRepository indexesRepository;
	private IndexerTaskData indexerTaskData;
	private volatile IndexerEngineAuthorized indexerEngine;
	private List<URL> resourcesToReindex;
	private List<URL> resourcesToDelete;
	private String documentStorageUsername;
	private String documentStoragePassword;

	public UpdateIndexTask(IndexesRepository indexesRepository, List<URL> resourcesToReindex, List<URL> resourcesToDelete,
			IndexerTaskData indexerTaskData, String documentStorageUsername, String documentStoragePassword) {
		super();
		this.indexesRepository = indexesRepository;
		this.resourcesToReindex = resourcesToReindex;
		this.resourcesToDelete = resourcesToDelete;
		this.indexerTaskData = indexerTaskData;
		this.documentStorageUsername = documentStorageUsername;
		this.documentStoragePassword = documentStoragePassword;
	}

	@Override
	public void run() {
		IndexBase indexBase = indexerTaskData.getIndex();
		Long indexId = indexBase.getId();
		log.debug("Start update task for {}", indexerTaskData.getIndex().getId());
		try {
			indexesRepository.setIndexingStatus(indexId, IndexingStatus.IN_PROGRESS);
			// Unlike the create task, the interrupt check comes before the engine is opened, so an
			// early return leaves no engine for the finally block to close.
			if (Thread.currentThread().isInterrupted()) {
				indexesRepository.setIndexingStatus(indexId, IndexingStatus.FAILED);
				log.info("Index failed {}", indexId);
				return;
			}

			IndexerEngineAuthorized engine = IndexerEngineProvider.getAuthorizedIndexerEngine(indexerTaskData.getIndexingFilesDirectory(),
					indexerTaskData.getIndexingOptions(), documentStorageUsername, documentStoragePassword);
			indexerEngine = engine;

			// If the engine reports no data, removal and reindexing are both skipped, and the
			// outcome rests on isValid() alone.
			if (engine.hasData()) {
				DefaultErrorHandler errorHandler = new DefaultErrorHandler();
				// Only the resources marked for reindexing are forced to be reindexed
				DefaultResourcesPropertiesProvider propertiesProvider = new DefaultResourcesPropertiesProvider() {
					@Override
					public ResourceProperties getProperties(URL resource) {
						// forceReindex is true only for URLs in resourcesToReindex. Since that
						// same list feeds index() below, every resource indexed here is forced.
						return new DefaultResourcesProperties(false) {
							@Override
							public boolean forceReindex() {
								return resourcesToReindex.contains(resource);
							}
						};
					}
				};

				// A null or empty delete list skips removal. When removal does happen, it runs
				// before reindexing.
				if (resourcesToDelete != null && !resourcesToDelete.isEmpty()) {
					log.debug("Removing resources : {}", resourcesToDelete);
					engine.remove(resourcesToDelete.iterator());
				}

				log.debug("Reindexing resources : {}", resourcesToReindex);
				// resourcesToReindex must not be null. A null list throws a NullPointerException,
				// which the catch below turns into FAILED.
				engine.index(resourcesToReindex.iterator(), propertiesProvider, errorHandler, null);
			}

			if (engine.isValid()) {
				indexesRepository.setIndexingStatus(indexId, IndexingStatus.READY);
				log.info("Index ready {}", indexId);
			} else {
				indexesRepository.setIndexingStatus(indexId, IndexingStatus.FAILED);
				log.info("Index is not valid {}", indexId);
			}
		} catch (Exception e) {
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
		// No cleanup future is offered, so TaskInfo.cancel does not wait after cancelling this
		// task.
		return null;
	}
}
