package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.text.search.service.api.services.CommandLineAppStartupRunner;
import com.valtevik.text.search.service.api.services.SchedulingService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The start-up runner, present without the forTests profile.
 */
@SpringBootTest
class StartupRunnerTest {

  @Autowired
  private CommandLineAppStartupRunner runner;
  @Autowired
  private SchedulingService schedulingService;
  @Autowired
  private JdbcTemplate jdbc;

  @DynamicPropertySource
  static void properties(DynamicPropertyRegistry registry) {
    TestEnvironment.createDatabase("textsearch_test", false);
    TestEnvironment.register(registry, "textsearch_test");
  }

  private long insertIndex(String status, boolean automaticIndexingDisabled) {
    long id = jdbc.queryForObject("INSERT INTO webhelp_indexes (resources_url, status, creation_date, update_date) "
        + "VALUES (?, ?, 0, 0) RETURNING id", Long.class, "http://localhost/site/", status);
    jdbc.update("INSERT INTO webhelp_indexes_info (indexid, sitemap_lastmodifiedtime, ignored_elements, "
        + "disable_automatic_indexing, index_content, index_remote_content, xml_aware, language, "
        + "xml_aware_content_size_limit, semantic_search_enabled) VALUES (?, 0, 'nav', ?, true, true, true, 'en', -1, false)",
        id, automaticIndexingDisabled);
    return id;
  }

  @Test
  void interruptedIndexesAreTerminatedAndPollingResumes() throws Exception {
    long interrupted = insertIndex("IN_PROGRESS", false);
    long disabled = insertIndex("READY", true);
    runner.run();
    ServiceTestBase.waitFor(() -> schedulingService.getAllScheduledTasks().containsKey("html_" + interrupted) ? true : null,
        "the polling task");
    assertEquals("TERMINATED", jdbc.queryForObject("SELECT status FROM webhelp_indexes WHERE id = ?", String.class, interrupted));
    assertEquals("READY", jdbc.queryForObject("SELECT status FROM webhelp_indexes WHERE id = ?", String.class, disabled));
    assertEquals(false, schedulingService.getAllScheduledTasks().containsKey("html_" + disabled));
  }
}
