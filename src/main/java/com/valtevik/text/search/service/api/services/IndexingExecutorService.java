package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.configurations.AppProperties;
import com.valtevik.text.search.service.indexer.CreateIndexTask;
import com.valtevik.text.search.service.indexer.IndexerTask;
import com.valtevik.text.search.service.indexer.IndexingStatus;
import com.valtevik.text.search.service.indexer.TaskInfo;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The service to run the indexing tasks.
 */
@Service
public class IndexingExecutorService {
  private static final Logger log = LoggerFactory.getLogger(IndexingExecutorService.class);
  /**
   * Executor service for running the indexing tasks in background threads.
   */
  private final ExecutorService executorService;

  /**
   * Keep reference about the indexing tasks.
   */
  private Map<String, TaskInfo> runningIndexingTasks = new ConcurrentHashMap<>();

  /**
   * The current status of a task, accessed by the index id.
   */
  private Map<String, IndexingStatus> indexingTaskStatus = new ConcurrentHashMap<>();

  private AppProperties appProperties;

  /**
   * Constructor.
   *
   * @param appProperties application properties.
   */
  public IndexingExecutorService(AppProperties appProperties) {
    this.appProperties = appProperties;
    executorService = Executors.newFixedThreadPool(appProperties.getIndexesProcessThreadsNumber());
  }

  /**
   * Stops the indexing threads when the application context closes, once their tasks end, so they
   * do not keep the JVM alive.
   */
  @PreDestroy
  public void shutdown() {
    executorService.shutdown();
  }

  /**
   * Start an indexing task asynchronously.
   *
   * @param indexTaskId task id.
   * @param indexerTask the indexer task definition.
   */
  public void start(final String indexTaskId, final IndexerTask indexerTask) {
    log.debug("Schedule new task {}.", indexTaskId);

    // SCHEDULED is set before submission so a status query made while the task waits for a free
    // thread does not fall back to TERMINATED.
    indexingTaskStatus.put(indexTaskId, IndexingStatus.SCHEDULED);

    // The task is recorded in runningIndexingTasks before it is handed to the executor, so its
    // cleanup below always comes after the put.
    FutureTask<Void> future = new FutureTask<>(() -> {
      try {
        // Execute the indexing task.
        indexingTaskStatus.put(indexTaskId, IndexingStatus.IN_PROGRESS);
        indexerTask.run();
      } finally {
        // Remove from tmp collections
        indexingTaskStatus.remove(indexTaskId);
        runningIndexingTasks.remove(indexTaskId);
      }

    }, null);

    runningIndexingTasks.put(indexTaskId, new TaskInfo(future, indexerTask));
    executorService.execute(future);
  }

  /**
   * If the indexing service is available, at least a new thread is available.
   *
   * @return True if a thread is available for processing a new indexing task.
   */
  public boolean isAvailable() {
    // Counts queued as well as running tasks against the pool size; with a pool of 4 and 4
    // entries, this returns false even if one is still only queued.
    return runningIndexingTasks.size() < appProperties.getIndexesProcessThreadsNumber();
  }

  /**
   * Try to terminate a running task.
   *
   * @param indexTaskId task id.
   * @param force true if a running CreateIndexTask should be cancelled too, false to wait for it
   * @throws IOException can't cancel the task
   */
  public void terminateTask(final String indexTaskId, final boolean force) throws IOException {
    log.debug("Terminate task {} ", indexTaskId);

    // Status is cleared even when the task is not cancelled, so a CreateIndexTask left running
    // reads as TERMINATED from here on.
    indexingTaskStatus.remove(indexTaskId);

    TaskInfo taskInfo = runningIndexingTasks.remove(indexTaskId);
    if (null != taskInfo) {

      IndexerTask indexerTask = taskInfo.getIndexerTask();

      // A CreateIndexTask is cancelled only when forced; otherwise it is waited for, so the task
      // that replaces it never runs alongside it.
      if (!(indexerTask instanceof CreateIndexTask) || force) {
        log.info("Canceling indexing task: {}", indexTaskId);
        taskInfo.cancel();
      } else {
        try {
          taskInfo.getFuture().get();
        } catch (InterruptedException | ExecutionException e) {
          throw new IOException("The create task " + indexTaskId + " could not be waited for", e);
        }
      }
    }
  }

  /**
   * When the task is done, we don't need its information anymore.
   *
   * @param indexTaskId task id.
   */
  public void finishTask(final String indexTaskId) {
    indexingTaskStatus.remove(indexTaskId);
    runningIndexingTasks.remove(indexTaskId);
  }

  /**
   * Get current status  of the indexing task.
   *
   * @param indexTaskId task id.
   * @return the current status of the indexing task.
   */
  public IndexingStatus getTaskStatus(final String indexTaskId) {
    // An unknown id reads as TERMINATED, which also covers tasks that finished, failed or were
    // removed, since every exit path deletes the status entry.
    return Optional.ofNullable(indexingTaskStatus.get(indexTaskId)).orElse(IndexingStatus.TERMINATED);
  }
}
