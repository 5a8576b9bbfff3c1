/*
 * Keeps a registry of periodic update-polling tasks for webhelp indexes, keyed by each index's
 * HTML task id. scheduleTask builds a WebhelpPollingTask from the injected collaborators and this
 * service, hands it to the thread pool scheduler under the shared periodic trigger, and records
 * the returned future. removePollingTask takes an entry out of the registry and cancels it.
 * schedulePollingTasksForAllIndexes runs scheduleTask for every stored index whose automatic
 * indexing is not disabled.
 */
package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.ai.openai.OpenAIClient;
import com.valtevik.text.search.service.api.configurations.AppProperties;
import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;
import com.valtevik.text.search.service.indexer.webhelp.PollingTaskInfo;
import com.valtevik.text.search.service.indexer.webhelp.WebhelpPollingTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Manages periodic indexing tasks for webhelp indexes.
 */
@Service
public class SchedulingService implements ISchedulingService {

  /**
   * Logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SchedulingService.class);
  /**
   * The map of all the polling tasks status.
   */
  private Map<String, PollingTaskInfo> pollingScheduledTasks = new ConcurrentHashMap<>();
  /**
   * A scheduler service to schedule polling tasks.
   */
  @Autowired
  @Qualifier(value="webhelpThreadPoolTaskScheduler")
  private ThreadPoolTaskScheduler whThreadPoolTaskScheduler;
  /**
   * The trigger which schedules update polling for remote webhelp indexes.
   */
  @Autowired
  @Qualifier(value="webhelpIndexUpdatesPeriodicTrigger")
  private PeriodicTrigger updatesPeriodicTrigger;
  /**
   * WebHelp indexes service.
   */
  @Autowired
  private WebHelpIndexesService webhelpIndexService;
  /**
   * WebHelp index information service.
   */
  @Autowired
  private WebhelpIndexInformationService webhelpIndexInfoService;
  /**
   * The REST template used to make calls to other services.
   */
  @Autowired
  private RestTemplate restTemplate;
  
  /**
   * Application configuration.
   */
  @Autowired
  private AppProperties appProperties;
  
  /**
   * This field and the next two are used here only to build each WebhelpPollingTask in
   * scheduleTask.
   */
  @Autowired
  private WebhelpIndexesRepository webhelpIndexesRepository;
  
  @Autowired
  private IndexingExecutorService indexingExecutorService;
  
  @Autowired
  private OpenAIClient openAIClient;
  
  @Override
  public void scheduleTask(WebhelpIndex index) {
    Long indexId = index.getId();
    // The registry key is this HTML task id, not the numeric index id, so removePollingTask must
    // be called with the same string.
    String htmlTaskId = webhelpIndexService.getHtmlTaskId(indexId);

    // The task receives this service itself, so a running task can reach the registry kept here.
    WebhelpPollingTask webhelpPollingTask = new WebhelpPollingTask(index.getResourcesUrl(), indexId,
        restTemplate, webhelpIndexInfoService, indexingExecutorService, webhelpIndexService,
        appProperties, webhelpIndexesRepository, this, openAIClient);
    // The trigger decides when each run happens; the returned future is the only handle for
    // stopping the repeating task.
    ScheduledFuture<?> schedule = whThreadPoolTaskScheduler.schedule(
        webhelpPollingTask,
        updatesPeriodicTrigger);
    // Scheduling the same index twice replaces its registry entry, since both calls produce the
    // same key.
    pollingScheduledTasks.put(htmlTaskId, new PollingTaskInfo(schedule));
  }
  
  @Override
  public void removePollingTask(String taskId) {
    // Removing before cancelling means only the caller that gets the entry cancels it; an unknown
    // or already removed id yields null and does nothing.
    PollingTaskInfo pollingTask = pollingScheduledTasks.remove(taskId);
    if (pollingTask != null) {
      pollingTask.cancel();
    }
  }
  
  /**
   * Schedules periodic update checks for remote webhelp indexes.
   */
  @Override
  public void schedulePollingTasksForAllIndexes() {
    Iterable<WebhelpIndex> allWebhelpIndexes = webhelpIndexService.getAllWebhelpIndexes();
    allWebhelpIndexes.forEach(index -> {
      WebhelpIndexInfo indexInfo = webhelpIndexInfoService.getIndexInfo(index.getId());
      // Indexes with automatic indexing disabled get no polling task and no registry entry.
      if(!indexInfo.isDisableAutomaticIndexing()) {
        scheduleTask(index);
      }
    });
  }
  
  /**
   * Returns the live concurrent map rather than a copy, so callers see and can change the
   * registry.
   */
  public Map<String, PollingTaskInfo> getAllScheduledTasks() {
    return pollingScheduledTasks;
  }
  
  @Override
  public void updateInterruptedIndexingTasksStatus() {
    webhelpIndexService.updateInterruptedIndexingTasksStatus();
  }
}
