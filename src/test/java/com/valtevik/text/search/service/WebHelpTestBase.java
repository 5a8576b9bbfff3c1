package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.text.search.service.ai.openai.OpenAIClient;
import com.valtevik.text.search.service.api.configurations.AppProperties;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;
import com.valtevik.text.search.service.api.services.IndexingExecutorService;
import com.valtevik.text.search.service.api.services.SchedulingService;
import com.valtevik.text.search.service.api.services.WebHelpIndexesService;
import com.valtevik.text.search.service.api.services.WebhelpIndexInformationService;
import com.valtevik.text.search.service.indexer.webhelp.WebhelpPollingTask;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipInputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Helpers of the WebHelp tests: an index of the stand-in site, its log, and a run of the polling
 * task the scheduler starts every period.
 */
public abstract class WebHelpTestBase extends ServiceTestBase {

  protected static final String DOCUMENTATION_TRIGGER = "automatically triggered due to changes in the documentation";

  @Autowired
  private RestTemplate restTemplate;
  @Autowired
  private WebhelpIndexInformationService infoService;
  @Autowired
  private IndexingExecutorService executorService;
  @Autowired
  private WebHelpIndexesService webhelpService;
  @Autowired
  private AppProperties appProperties;
  @Autowired
  private WebhelpIndexesRepository repository;
  @Autowired
  private SchedulingService schedulingService;
  @Autowired
  private OpenAIClient openAIClient;

  protected long createReadyIndex(String extraParameters) {
    ResponseEntity<Long> created = rest.postForEntity("/indexes/html?baseUrl=" + siteUrl()
        + "&lang=en&ignoredElements=nav&ignoredElements=div.toc" + extraParameters, null, Long.class);
    assertEquals(HttpStatus.ACCEPTED, created.getStatusCode());
    waitForStatus("/indexes/html/" + created.getBody() + "/status", "READY");
    return created.getBody();
  }

  protected void poll(long id) throws Exception {
    new WebhelpPollingTask(new URL(siteUrl()), id, restTemplate, infoService, executorService, webhelpService,
        appProperties, repository, schedulingService, openAIClient).run();
  }

  protected String log(long id) throws Exception {
    byte[] zip = rest.getForObject("/indexes/html/" + id + "/log", byte[].class);
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      assertEquals("logFile.txt", in.getNextEntry().getName());
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Polls and tells whether a reindex ran: it waits for the log of a documentation-triggered run.
   */
  protected boolean pollReindexes(long id) throws Exception {
    poll(id);
    Thread.sleep(500);
    if (!log(id).contains(DOCUMENTATION_TRIGGER)) {
      return false;
    }
    waitFor(() -> {
      try {
        return log(id).contains("Indexing finished successfully.") ? true : null;
      } catch (Exception e) {
        return null;
      }
    }, "the reindex");
    waitForStatus("/indexes/html/" + id + "/status", "READY");
    return true;
  }

  protected static void touchSitemap() throws Exception {
    Path sitemap = TestEnvironment.DATA.resolve("webhelp/sitemap.xml");
    Files.setLastModifiedTime(sitemap, FileTime.fromMillis(Files.getLastModifiedTime(sitemap).toMillis() + 60_000));
  }
}
