package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.entities.WebhelpIndex;

/**
 * Scheduling service.
 */
public interface ISchedulingService
{
  /**
   * Schedules a new task.
   * 
   * @param index The index configuration.
   */
  public void scheduleTask(WebhelpIndex index);
  
  /**
   * Removes an existing task.
   * 
   * @param taskId  The task id. 
   */
  public void removePollingTask(String taskId);
  
  /**
   * Schedule polling tasks for all indexes.
   */
  public void schedulePollingTasksForAllIndexes();
  
  /**
   * Updates the status of the interrupted indexing tasks.
   */
  public void updateInterruptedIndexingTasksStatus();
}
