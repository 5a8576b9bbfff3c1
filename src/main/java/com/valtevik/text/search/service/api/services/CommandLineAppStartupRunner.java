package com.valtevik.text.search.service.api.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Runs the startup tasks of the application.
 */
@Component
@Profile("!forTests")
public class CommandLineAppStartupRunner implements CommandLineRunner
{
  /**
   * Scheduling Service.
   */
  @Autowired
  private ISchedulingService schedulingService;
  
  /**
   * The executor service.
   */
  private final ExecutorService executorService =  Executors.newSingleThreadExecutor();
  
  /**
   * Startup work runs on a separate single thread so that application startup does not wait for
   * rescheduling.
   */
  @Override
  public void run(String... args) throws Exception
  {
    // The single-thread executor runs both steps in order. An exception is captured in the
    // discarded Future and is not logged here.
    executorService.submit(() -> {

      /**
       * First update the interrupted indexing tasks, then restore the polling for 
       * all the indexes.
       */
      schedulingService.updateInterruptedIndexingTasksStatus();
      // Polling is restored only after interrupted tasks have had their status updated, so tasks
      // are rescheduled from corrected states.
      schedulingService.schedulePollingTasksForAllIndexes();
    });
  }

  /**
   * Stops the startup thread when the application context closes, so it does not keep the JVM
   * alive.
   */
  @PreDestroy
  public void shutdown() {
    executorService.shutdown();
  }
}
