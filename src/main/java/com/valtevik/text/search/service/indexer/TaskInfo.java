package com.valtevik.text.search.service.indexer;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents all meta data of an submitted task.
 */
public class TaskInfo {

	/**
	 * Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(TaskInfo.class);
    /**
     * The future used to check the completion of the task.
     */
    private Future<?> future;
    /**
     * The indexer task that is executed.
     */
    private IndexerTask indexerTask;

    /**
     * Cancel the task execution.
     *
     * @throws IOException when the task cannot be cancelled properly.
     */
    public void cancel() throws IOException {
      // The task is cancelled before the future, so its engine is already closed by the time the
      // worker thread is interrupted.
      try {
        // Cancel the task first
        indexerTask.cancel();
        
        // Cancel the future
        boolean wasCancelled = future.cancel(true);
        
        // cancel(true) returns false when the task has already completed, and in that case there
        // is no cleanup to wait for.
        if (wasCancelled) {
          // Wait for cleanup to complete
          CompletableFuture<Void> cleanupFuture = indexerTask.getCleanupFuture();
          if (cleanupFuture != null) {
            // Wait for cleanup with timeout
            cleanupFuture.get(30, TimeUnit.SECONDS);
          }
        }
      } catch (Exception e) {
        // Cancellation and timeout are tolerated; any other failure, including an exception thrown
        // by indexerTask.cancel(), is rethrown as IOException.
        if (e instanceof CancellationException) {
          log.debug("Task was cancelled and cleanup completed");
        } else if (e instanceof TimeoutException) {
          log.warn("Task cleanup did not complete within timeout, proceeding anyway");
        } else {
          log.error("Error during task cancellation cleanup", e);
          throw new IOException("Failed to cancel task properly", e);
        }
      }
    }

    /**
     * Returns the future representing the submitted task.
     *
     * @return the future instance
     */
    public Future<?> getFuture() {
        return future;
    }

    public IndexerTask getIndexerTask() {
        return indexerTask;
    }

    public TaskInfo(final Future<?> future, final IndexerTask indexerTask) {
        this.future = future;
        this.indexerTask = indexerTask;
    }
}
