package com.valtevik.text.search.service.indexer;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

/**
 * Common interface for asynchronous indexer tasks.
 */
public interface IndexerTask extends Runnable {
	/**
	 * Releases the task's resources; it may be called while run() is still executing.
	 */
	void cancel() throws IOException;
	/**
	 * May return null when there is no cleanup to wait for.
	 */
	CompletableFuture<Void> getCleanupFuture();
}
