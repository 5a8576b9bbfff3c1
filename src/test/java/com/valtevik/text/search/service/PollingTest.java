/*
 * Tests the periodic polling of a WebHelp index's sitemap, using the create and poll helpers
 * inherited from WebHelpTestBase; pollReindexes reports whether a poll started a reindex. Cases
 * cover an ETag change, the Last-Modified check when SERVERS sends no ETags, a rebuild when stored
 * options no longer match the index, and removal of the scheduled task of a deleted index.
 */
package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;
import com.valtevik.text.search.service.api.services.SchedulingService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The polling of a WebHelp index's sitemap (the task the scheduler runs every period).
 */
class PollingTest extends WebHelpTestBase {

  @Autowired
  private WebhelpIndexesRepository repository;
  @Autowired
  private SchedulingService schedulingService;

  @Test
  void aChangedETagStartsAReindex() throws Exception {
    long id = createReadyIndex("");
    // A poll right after creation sees the same sitemap and doesn't reindex; touchSitemap changes
    // it so the next poll does.
    assertEquals(false, pollReindexes(id));
    touchSitemap();
    assertEquals(true, pollReindexes(id));
    assertTrue(log(id).contains("Total resources indexed: 4"));
  }

  @Test
  void withoutETagTheLastModifiedTimeDecides() throws Exception {
    SERVERS.setETags(false);
    long id = createReadyIndex("");
    assertEquals(false, pollReindexes(id));
    touchSitemap();
    assertEquals(true, pollReindexes(id));
  }

  @Test
  void anIncompatibleIndexIsRebuilt() throws Exception {
    long id = createReadyIndex("");
    // Writing a stop word into the stored info row makes the index disagree with its options; the
    // poll rebuilds it, after which gateway has no hits.
    jdbc.update("UPDATE webhelp_indexes_info SET stop_words = 'gateway' WHERE indexid = ?", id);
    assertEquals(true, pollReindexes(id));
    Map<?, ?> result = rest.postForObject("/search/html/" + id + "?searchQuery=gateway", null, Map.class);
    assertEquals(0, result.get("totalHits"));
  }

  @Test
  void aDeletedIndexStopsItsPolling() throws Exception {
    long id = createReadyIndex("");
    WebhelpIndex index = repository.findById(id).orElseThrow();
    rest.delete("/indexes/html/" + id);
    // Schedules the deleted index by hand, using the entity read before deletion; the poll finds
    // the row gone and removes the task keyed html_<id>.
    schedulingService.scheduleTask(index);
    poll(id);
    assertEquals(false, schedulingService.getAllScheduledTasks().containsKey("html_" + id));
  }
}
