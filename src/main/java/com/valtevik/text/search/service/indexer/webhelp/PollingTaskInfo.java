package com.valtevik.text.search.service.indexer.webhelp;

import java.util.concurrent.ScheduledFuture;

/**
 * Information about a polling task for an index.
 *
 */
public class PollingTaskInfo {

  /**
   * Future of the polling task.
   */
  private ScheduledFuture<?> future;

  /**
   * Cancel the task.
   */
  public void cancel() {
    // Passing true interrupts the task if it is running, as well as stopping future runs.
    future.cancel(true);
  }

  /**
   * Constructor.
   * 
   * @param future The future.
   */
  public PollingTaskInfo(ScheduledFuture<?> future) {
    this.future = future;
  }
}
