package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.text.search.service.api.services.SchedulingService;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * The WebHelp index and search endpoints, on the stand-in's published WebHelp.
 */
class WebHelpIndexesTest extends WebHelpTestBase {

  @Autowired
  private SchedulingService schedulingService;

  private static String status(long id) {
    return "/indexes/html/" + id + "/status";
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> search(long id, String parameters) {
    return rest.postForObject("/search/html/" + id + "?" + parameters, null, Map.class);
  }

  @SuppressWarnings("unchecked")
  private static List<String> titles(Map<String, Object> result) {
    return ((List<Map<String, Map<String, String>>>) result.get("documents")).stream()
        .map(doc -> doc.get("fields").get("title")).collect(Collectors.toList());
  }

  @Test
  void createIndexesTheSitemapPagesAndSchedulesPolling() {
    long id = createReadyIndex("");
    assertEquals(4, search(id, "searchQuery=gateway&defaultJoinOperator=OR").get("totalHits"));
    assertTrue(schedulingService.getAllScheduledTasks().containsKey("html_" + id));
    assertTrue(Files.isDirectory(TestEnvironment.WORKSPACE.resolve("webhelp/" + id + "/index/taxonomy")));
    assertFalse(Files.exists(TestEnvironment.WORKSPACE.resolve("webhelp/" + id + "/index_temp")));
  }

  @Test
  void refreshReindexesWithTheNewOptions() throws Exception {
    long id = createReadyIndex("");
    rest.put("/indexes/html/" + id + "?lang=de&ignoredElements=div.toc", null);
    waitFor(() -> {
      String status = (String) rest.getForObject(status(id), Map.class).get("indexingStatus");
      return "READY".equals(status) && jdbc.queryForObject(
          "SELECT language FROM webhelp_indexes_info WHERE indexid = ?", String.class, id).equals("de") ? true : null;
    }, "the refresh");
    waitFor(() -> titles(search(id, "searchQuery=sidebarcrumb")).size() == 4 ? true : null, "the nav indexed");
    assertTrue(log(id).contains("Language: de"));
  }

  @Test
  void allIndexesWithUrlAndStatus() {
    long id = createReadyIndex("");
    List<?> all = rest.getForObject("/indexes/html/all", List.class);
    assertEquals(List.of(Map.of("indexId", (int) id, "resourcesUrl", siteUrl(), "status", "READY")), all);
  }

  @Test
  void statusTellsDatesAndLog() {
    long before = System.currentTimeMillis();
    long id = createReadyIndex("");
    Map<String, Object> status = rest.getForObject(status(id), Map.class);
    long created = ((Number) status.get("creationDate")).longValue();
    assertTrue(created >= before);
    assertTrue(((Number) status.get("updateDate")).longValue() >= created);
    assertEquals(true, status.get("indexHasLogFile"));
  }

  @Test
  void terminateStopsATaskButNotAReadyIndex() {
    long ready = createReadyIndex("");
    assertEquals(HttpStatus.CONFLICT,
        rest.exchange("/indexes/html/terminate/" + ready, HttpMethod.PUT, null, String.class).getStatusCode());
    jdbc.update("UPDATE webhelp_indexes SET status = 'IN_PROGRESS' WHERE id = ?", ready);
    assertEquals(HttpStatus.ACCEPTED,
        rest.exchange("/indexes/html/terminate/" + ready, HttpMethod.PUT, null, String.class).getStatusCode());
    assertEquals("TERMINATED", rest.getForObject(status(ready), Map.class).get("indexingStatus"));
  }

  @Test
  void disableAutomaticIndexingStopsPolling() {
    long id = createReadyIndex("");
    rest.put("/indexes/html/disable-automatic-indexing/" + id, null);
    assertFalse(schedulingService.getAllScheduledTasks().containsKey("html_" + id));
    assertEquals(true, jdbc.queryForObject(
        "SELECT disable_automatic_indexing FROM webhelp_indexes_info WHERE indexid = ?", Boolean.class, id));
  }

  @Test
  void deleteRemovesTheIndex() {
    long id = createReadyIndex("");
    rest.delete("/indexes/html/" + id);
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity(status(id), String.class).getStatusCode());
    assertFalse(Files.exists(TestEnvironment.WORKSPACE.resolve("webhelp/" + id)));
    assertFalse(schedulingService.getAllScheduledTasks().containsKey("html_" + id));
  }

  @Test
  void facetsAreThoseOfTheFacetsFile() throws Exception {
    long id = createReadyIndex("");
    List<?> facets = rest.getForObject("/indexes/html/" + id + "/facets", List.class);
    assertEquals(List.of(Map.of("name", "product", "values", List.of("Editor", "Gateway")),
        Map.of("name", "platform", "values", List.of("macOS", "Windows", "Linux"))), facets);

    Files.delete(TestEnvironment.WORKSPACE.resolve("webhelp/" + id + "/index/taxonomy/search-facets.json"));
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/indexes/html/" + id + "/facets", String.class).getStatusCode());
    TestEnvironment.deleteTree(TestEnvironment.WORKSPACE.resolve("webhelp/" + id));
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/indexes/html/" + id + "/facets", String.class).getStatusCode());
  }

  @Test
  void logHoldsTheCounts() throws Exception {
    String log = log(createReadyIndex(""));
    assertTrue(log.contains("was manually triggered"), log);
    assertTrue(log.contains("Total resources indexed: 4"), log);
    assertTrue(log.contains("Total resources with content errors: 0"), log);
    assertTrue(log.contains("Indexing finished successfully."), log);
  }

  @Test
  void searchHighlightsCountsFacetsAndPages() {
    long id = createReadyIndex("");
    Map<String, Object> proxy = search(id, "searchQuery=proxy&highlight=true&highlightStartTag=<b>&highlightEndTag=</b>");
    assertEquals(List.of("Proxy settings"), titles(proxy));
    assertEquals(List.of("proxy"), proxy.get("highlightTokens"));
    String text = ((List<Map<String, Map<String, String>>>) proxy.get("documents")).get(0).get("fields").get("text");
    assertTrue(text.contains("<b>proxy</b> host"), text);

    Map<String, Object> windows = search(id, "searchQuery=configuration&facetsCollection=platform:Windows");
    assertEquals(List.of("Installing the gateway", "Proxy settings"), titles(windows).stream().sorted().collect(Collectors.toList()));
    assertEquals(Map.of("platform:Linux", 1, "platform:Windows", 2, "product:Editor", 1, "product:Gateway", 2),
        windows.get("matchingDocumentFacetCount"));

    assertEquals(List.of("Installing the gateway"), titles(search(id, "searchQuery=label:installing")));
    assertEquals(0, search(id, "searchQuery=label:firewall").get("totalHits"));
    assertEquals(0, search(id, "searchQuery=sidebarcrumb").get("totalHits"));
    assertEquals(0, search(id, "searchQuery=reconn&exactSearch=true").get("totalHits"));
    assertEquals(1, search(id, "searchQuery=reconn").get("totalHits"));
    assertEquals(0, search(id, "searchQuery=firewall theme").get("totalHits"));
    assertEquals(2, search(id, "searchQuery=firewall theme&defaultJoinOperator=OR").get("totalHits"));
    assertEquals(List.of("Proxy settings"), titles(search(id, "searchQuery=proxy%")));

    Map<String, Object> second = search(id, "searchQuery=gateway&pageSize=3&currentPage=2");
    assertEquals(4, second.get("totalHits"));
    assertEquals(1, titles(second).size());
    assertEquals(HttpStatus.CONFLICT,
        rest.postForEntity("/search/html/" + id + "?searchQuery=gateway AND (", null, String.class).getStatusCode());
  }

  @Test
  void completionsOfTheLastWord() {
    long id = createReadyIndex("");
    List<Map<String, Object>> completions = rest.getForObject("/search/html/" + id + "/completion-results?searchQuery=the conf",
        List.class);
    assertEquals("the configuration", completions.get(0).get("suggestion"));
    assertEquals(3.0, completions.get(0).get("score"));
    assertEquals(List.of(), rest.getForObject("/search/html/" + id + "/completion-results?searchQuery=conf ", List.class));
    assertEquals(List.of(), rest.getForObject("/search/html/" + id + "/completion-results?searchQuery=conf%", List.class));
    assertNotNull(completions.stream().filter(c -> "the configure".equals(c.get("suggestion"))).findFirst().orElse(null));
  }
}
