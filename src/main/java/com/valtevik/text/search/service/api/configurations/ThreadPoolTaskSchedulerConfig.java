package com.valtevik.text.search.service.api.configurations;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;

/**
 * Configures a thread pool task scheduler for periodic tasks.
 */
@Configuration
public class ThreadPoolTaskSchedulerConfig {
  
  @Autowired
  private AppProperties appProperties;

  /**
   * Bean representing the configured Thread Pool Scheduler.
   * 
   * @return The configured Thread Pool Scheduler.
   */
  @Bean
  public ThreadPoolTaskScheduler webhelpThreadPoolTaskScheduler() {
    ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
    // Bounds how many scheduled tasks run at once; tasks due while every thread is busy wait for a
    // free one.
    threadPoolTaskScheduler.setPoolSize(appProperties.getIndexesProcessThreadsNumber());
    // Threads are named with this prefix plus a running counter, e.g.
    // WebhelpPollingThreadPoolTaskScheduler1.
    threadPoolTaskScheduler.setThreadNamePrefix("WebhelpPollingThreadPoolTaskScheduler");
    return threadPoolTaskScheduler;
  }
  
  /**
   * The bean that configures the scheduling of the polling tasks. Each task polls resources for updates for a specific index.
   * 
   * @return The periodic trigger.
   */
  @Bean
  public PeriodicTrigger webhelpIndexUpdatesPeriodicTrigger() {
    // Period in minutes; the initial delay is the same as the period.
    PeriodicTrigger trigger = new PeriodicTrigger(appProperties.getIndexingPollingPeriodTrigger(), TimeUnit.MINUTES);
    // This is read in the trigger's unit, minutes. With a period of 30, the first poll runs 30
    // minutes after scheduling and not at once.
    trigger.setInitialDelay(appProperties.getIndexingPollingPeriodTrigger());
    return trigger;
  }
}
