/*
 * Exercises the DITA index endpoints and the DITA search endpoints over HTTP against the
 * demo-token files that SERVERS provides, on a database and workspace that ServiceTestBase empties
 * before each test. Indexing runs in the background, so most tests start with createReadyIndex,
 * which posts the options, expects 202 Accepted and polls the status endpoint until READY. search
 * and uris turn a search answer into a sorted list of hit URIs, so the assertions don't depend on
 * ranking order. refresh sends the PUT body of modified paths, deleted paths and options. Tests
 * that change shared files on disk put them back in finally blocks, so later tests see the same
 * data.
 */
package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import standin.StandInServers;

/**
 * The DITA index and search endpoints, on the stand-in content server's demo-token files.
 */
class DitaIndexesTest extends ServiceTestBase {

  private static final String TOKEN = "demo-token";
  /**
   * The options most tests index with; with xmlAware on, the tests below find no hits for the
   * element name taskbody.
   */
  private static final Map<String, Object> OPTIONS = Map.of("xmlAware", true, "lang", "en");

  private long createReadyIndex() {
    return createReadyIndex(OPTIONS);
  }

  /**
   * Returns the ID from the 202 body only once the status endpoint reports READY; waitForStatus
   * fails the test if READY doesn't come in time.
   */
  private long createReadyIndex(Map<String, Object> options) {
    ResponseEntity<Long> created = rest.postForEntity("/indexes/dita?token=" + TOKEN, options, Long.class);
    assertEquals(HttpStatus.ACCEPTED, created.getStatusCode());
    waitForStatus("/indexes/dita/" + created.getBody() + "/status", "READY");
    return created.getBody();
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> search(long id, String query, Map<String, Object> searchOptions) {
    // The search options go in the JSON body under searchOptions; an empty map leaves every option
    // at its default.
    return rest.postForObject("/search/dita/" + id + "?searchQuery=" + query, Map.of("searchOptions", searchOptions),
        Map.class);
  }

  @SuppressWarnings("unchecked")
  private static List<String> uris(Map<String, Object> result) {
    // Each document holds a fields map with a uri entry; sorting lets a hit list be compared with
    // an alphabetical list, e.g. the three OR hits below.
    return ((List<Map<String, Map<String, String>>>) result.get("documents")).stream()
        .map(doc -> doc.get("fields").get("uri")).sorted().collect(Collectors.toList());
  }

  private void refresh(String token, List<String> modified, List<String> deleted, Map<String, Object> options) {
    // The path carries the content server token, not the index ID;
    // refreshOfAnUnknownTokenCreatesTheIndex shows that a token with no index gets a new one.
    rest.put("/indexes/dita/" + token,
        Map.of("modifiedFilePaths", modified, "deletedFilePaths", deleted, "indexingOptions", options));
  }

  @Test
  void createIndexesTheTokenFilesOnceOnly() {
    long id = createReadyIndex();
    assertEquals(List.of("topics/installing.dita"), uris(search(id, "installer", Map.of())));
    // A second create for the same token is answered with 409 Conflict instead of making a second
    // index.
    ResponseEntity<String> again = rest.postForEntity("/indexes/dita?token=" + TOKEN, OPTIONS, String.class);
    assertEquals(HttpStatus.CONFLICT, again.getStatusCode());
  }

  @Test
  void refreshReindexesModifiedAndRemovesDeletedFiles() throws Exception {
    long id = createReadyIndex();
    Path installing = TestEnvironment.DATA.resolve("content/demo-token/topics/installing.dita");
    String original = Files.readString(installing);
    try {
      // The word "quantum" occurs in this file only after the edit, so finding it proves that the
      // refresh re-read the file.
      Files.writeString(installing, original.replace("installation kit", "quantum kit"));
      // troubleshooting.dita is listed as both modified and deleted; the zero hits for "timeouts"
      // afterwards show that the deletion wins.
      refresh(TOKEN, List.of("topics/installing.dita", "topics/troubleshooting.dita"),
          List.of("topics/troubleshooting.dita"), OPTIONS);
      waitForStatus("/indexes/dita/" + id + "/status", "READY");
      assertEquals(List.of("topics/installing.dita"), uris(search(id, "quantum", Map.of())));
      assertEquals(0, search(id, "timeouts", Map.of()).get("totalHits"));
    } finally {
      // Restores the file even when an assertion fails, because every test reads the same data
      // folder.
      Files.writeString(installing, original);
    }
  }

  @Test
  void refreshWithOtherOptionsReindexesEveryFile() {
    long id = createReadyIndex();
    assertEquals(0, search(id, "taskbody", Map.of()).get("totalHits"));
    // Both path lists are empty, but the options differ from the stored ones, so every file is
    // reindexed: taskbody becomes searchable once xmlAware is off, and the ignorePatterns value
    // *.txt leaves no hits for "reconnects".
    refresh(TOKEN, List.of(), List.of(), Map.of("xmlAware", false, "lang", "en", "ignorePatterns", "*.txt"));
    waitForStatus("/indexes/dita/" + id + "/status", "READY");
    assertEquals(List.of("topics/installing.dita"), uris(search(id, "taskbody", Map.of())));
    assertEquals(0, search(id, "reconnects", Map.of()).get("totalHits"));
  }

  @Test
  void refreshWithoutStopWordsClearsTheStoredOnes() {
    // gateway is a stop word here, so it has 0 hits; the refresh sends options with no stopWords
    // key, which clears the stored list, and gateway then matches 4 documents.
    long id = createReadyIndex(Map.of("xmlAware", true, "lang", "en", "stopWords", List.of("gateway")));
    assertEquals(0, search(id, "gateway", Map.of()).get("totalHits"));
    refresh(TOKEN, List.of(), List.of(), OPTIONS);
    waitForStatus("/indexes/dita/" + id + "/status", "READY");
    assertEquals(4, search(id, "gateway", Map.of()).get("totalHits"));
  }

  @Test
  void refreshOfAnUnknownTokenCreatesTheIndex() {
    refresh(TOKEN, List.of(), List.of(), OPTIONS);
    // The ID can be looked up by token while indexing may still be running; the status wait
    // follows.
    Long id = rest.getForObject("/indexes/dita?token=" + TOKEN, Long.class);
    waitForStatus("/indexes/dita/" + id + "/status", "READY");
  }

  @Test
  void indexIdIsFoundByToken() {
    long id = createReadyIndex();
    assertEquals(id, rest.getForObject("/indexes/dita?token=" + TOKEN, Long.class));
    // A token with no index is answered with 404.
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/indexes/dita?token=other", String.class).getStatusCode());
  }

  @Test
  void statusOfAnIndex() {
    long id = createReadyIndex();
    assertEquals(Map.of("indexingStatus", "READY"), rest.getForObject("/indexes/dita/" + id + "/status", Map.class));
    // An ID with no row is answered with 404 rather than an empty status.
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/indexes/dita/9999/status", String.class).getStatusCode());
  }

  @Test
  void terminateStopsAScheduledTaskButNotAReadyIndex() {
    long ready = createReadyIndex();
    // Terminating a READY index is refused with 409 and exactly this message body.
    ResponseEntity<String> refused = rest.exchange("/indexes/dita/terminate/" + ready, HttpMethod.PUT, null, String.class);
    assertEquals(HttpStatus.CONFLICT, refused.getStatusCode());
    assertEquals("Cannot terminate. Index is ready.", refused.getBody());

    // Inserts the row directly so that an index sits in SCHEDULED without indexing having been
    // started through the API; terminating it answers 202, and TERMINATED only shows up later.
    jdbc.update("INSERT INTO indexes (token, status) VALUES (?, ?)", "waiting-token", "SCHEDULED");
    Long waiting = rest.getForObject("/indexes/dita?token=waiting-token", Long.class);
    assertEquals(HttpStatus.ACCEPTED,
        rest.exchange("/indexes/dita/terminate/" + waiting, HttpMethod.PUT, null, String.class).getStatusCode());
    waitForStatus("/indexes/dita/" + waiting + "/status", "TERMINATED");
  }

  @Test
  void deleteRemovesTheRowsAndTheFolder() throws Exception {
    long id = createReadyIndex();
    // Each DITA index keeps its files in the workspace under dita/<id>; a successful delete
    // removes that folder and the row, so the status then answers 404.
    Path folder = TestEnvironment.WORKSPACE.resolve("dita/" + id);
    assertEquals(true, Files.isDirectory(folder));
    rest.delete("/indexes/dita/" + id);
    assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/indexes/dita/" + id + "/status", String.class).getStatusCode());
    assertFalse(Files.exists(folder));

    long kept = createReadyIndex();
    Path index = TestEnvironment.WORKSPACE.resolve("dita/" + kept + "/index");
    try {
      // chattr +i makes the index folder immutable on Linux (it needs the privilege to set that
      // flag), so the service can't delete it and answers 500; asserting exit code 0 makes sure
      // the flag really was set.
      assertEquals(0, new ProcessBuilder("chattr", "+i", index.toString()).start().waitFor());
      ResponseEntity<String> failed = rest.exchange("/indexes/dita/" + kept, HttpMethod.DELETE, null, String.class);
      assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, failed.getStatusCode());
    } finally {
      // Removes the flag so the workspace cleanup before the next test can delete the folder.
      new ProcessBuilder("chattr", "-i", index.toString()).start().waitFor();
    }
  }

  @Test
  void searchPagesTheHitsWithTheTotal() {
    long id = createReadyIndex();
    // With pageSize=2, pages 1 and 2 each return 2 of the 4 gateway hits with no overlap, so
    // currentPage counts from 1, and totalHits still counts all 4.
    Map<String, Object> first = rest.postForObject("/search/dita/" + id + "?searchQuery=gateway&pageSize=2&currentPage=1",
        Map.of("searchOptions", Map.of()), Map.class);
    Map<String, Object> second = rest.postForObject("/search/dita/" + id + "?searchQuery=gateway&pageSize=2&currentPage=2",
        Map.of("searchOptions", Map.of()), Map.class);
    assertEquals(4, first.get("totalHits"));
    assertEquals(2, uris(first).size());
    assertEquals(2, uris(second).size());
    assertFalse(uris(first).stream().anyMatch(uris(second)::contains));
  }

  @Test
  void searchByToken() {
    createReadyIndex();
    // The search by token takes everything in the URL; its body has no searchOptions key.
    Map<String, Object> result = rest.postForObject("/search/dita?token=" + TOKEN + "&searchQuery=timeouts", Map.of(),
        Map.class);
    assertEquals(List.of("topics/troubleshooting.dita"), uris(result));
  }

  @Test
  void reviewAuthorsKeepTheirCase() {
    long id = createReadyIndex();
    // The authors keep the capitals they were stored with, while the reviewAuthorName filter
    // further down matches "anna berg" in lower case.
    Map<?, ?> authors = rest.getForObject("/search/dita/authors/" + id, Map.class);
    assertEquals(List.of("Anna Berg", "Tomas Lind"), authors.get("authors"));
  }

  @Test
  void searchOptionsChangeTheHits() {
    long id = createReadyIndex();
    // IN_LABEL limits matching to labels: "installing" matches installing.dita there, while
    // "restart" has no hits with that scope.
    assertEquals(List.of("topics/installing.dita"), uris(search(id, "installing", Map.of("searchScope", "IN_LABEL"))));
    assertEquals(0, search(id, "restart", Map.of("searchScope", "IN_LABEL")).get("totalHits"));
    // By default the words are joined with AND, so no document has both cache and installer; with
    // OR, the three documents that contain either word match.
    assertEquals(0, search(id, "cache installer", Map.of()).get("totalHits"));
    assertEquals(List.of("release-notes.txt", "topics/installing.dita", "topics/overview.dita"),
        uris(search(id, "cache installer", Map.of("defaultJoinOperator", "OR"))));
    // Without exactSearch the partial word "reconn" still finds release-notes.txt; with
    // exactSearch set it finds nothing.
    assertEquals(List.of("release-notes.txt"), uris(search(id, "reconn", Map.of())));
    assertEquals(0, search(id, "reconn", Map.of("exactSearch", true)).get("totalHits"));
    // The review filters narrow the hits: by review type, by author name, and by review time in
    // milliseconds.
    assertEquals(List.of("topics/overview.dita"), uris(search(id, "console", Map.of("reviewType", "HIGHLIGHT"))));
    assertEquals(0, search(id, "console", Map.of("reviewType", "COMMENT")).get("totalHits"));
    assertEquals(1, search(id, "proxy", Map.of("reviewAuthorName", "anna berg")).get("totalHits"));
    // *:* is Lucene's match-all query, so only the review-time filter limits the result, leaving
    // one document.
    assertEquals(1, search(id, "*:*", Map.of("reviewRecentThan", 1717200000000L)).get("totalHits"));
    // elementTypeFilter keeps only hits in task/cmd elements; resourceURLFilter "TROUBLE" in
    // capitals still keeps troubleshooting.dita, so that match ignores case.
    assertEquals(List.of("topics/installing.dita"),
        uris(search(id, "gateway", Map.of("elementTypeFilter", List.of("task/cmd")))));
    assertEquals(List.of("topics/troubleshooting.dita"),
        uris(search(id, "gateway", Map.of("resourceURLFilter", "TROUBLE"))));
  }

  @Test
  void searchErrors() throws Exception {
    long id = createReadyIndex();
    // A 501-character query is answered with 413 Payload Too Large.
    ResponseEntity<String> tooLong = rest.postForEntity("/search/dita/" + id + "?searchQuery=" + "a".repeat(501),
        Map.of("searchOptions", Map.of()), String.class);
    assertEquals(HttpStatus.PAYLOAD_TOO_LARGE, tooLong.getStatusCode());
    // A query that can't be parsed gives zero hits, not an error status.
    assertEquals(0, search(id, "gateway AND (", Map.of()).get("totalHits"));

    Path index = TestEnvironment.WORKSPACE.resolve("dita/" + id + "/index");
    try (Stream<Path> files = Files.list(index)) {
      // Overwrites Lucene's segments_ commit files so the index can't be opened; that search
      // answers 400, and the status later returns to READY with all 4 gateway hits, so the index
      // was built again.
      for (Path segments : files.filter(f -> f.getFileName().toString().startsWith("segments_")).toArray(Path[]::new)) {
        Files.writeString(segments, "garbage");
      }
    }
    ResponseEntity<String> unreadable = rest.postForEntity("/search/dita/" + id + "?searchQuery=gateway",
        Map.of("searchOptions", Map.of()), String.class);
    assertEquals(HttpStatus.BAD_REQUEST, unreadable.getStatusCode());
    waitForStatus("/indexes/dita/" + id + "/status", "READY");
    assertEquals(4, search(id, "gateway", Map.of()).get("totalHits"));

    // With the whole folder gone, the search again answers 400 and leaves the row's status set to
    // something other than READY.
    TestEnvironment.deleteTree(TestEnvironment.WORKSPACE.resolve("dita/" + id));
    ResponseEntity<String> broken = rest.postForEntity("/search/dita/" + id + "?searchQuery=gateway",
        Map.of("searchOptions", Map.of()), String.class);
    assertEquals(HttpStatus.BAD_REQUEST, broken.getStatusCode());
    assertNotEquals("READY", jdbc.queryForObject("SELECT status FROM indexes WHERE id = ?", String.class, id));
  }

  @Test
  void contentServerRefusalsPassThrough() {
    // A wrong reviewer account makes the content server refuse; its 401 reaches the caller, and no
    // index row is left behind.
    SERVERS.setReviewerAccount("reviewer:other-password");
    ResponseEntity<String> refused = rest.postForEntity("/indexes/dita?token=" + TOKEN, OPTIONS, String.class);
    assertEquals(HttpStatus.UNAUTHORIZED, refused.getStatusCode());
    assertArrayEquals(new Long[0], jdbc.queryForList("SELECT id FROM indexes", Long.class).toArray(new Long[0]));

    SERVERS.setReviewerAccount(StandInServers.REVIEWER);
    long id = createReadyIndex();
    SERVERS.setReviewerAccount("reviewer:other-password");
    // This refresh has no xmlAware option; it is refused with 401, the status stays READY and the
    // stored xml_aware value is still true.
    ResponseEntity<String> refresh = rest.exchange("/indexes/dita/" + TOKEN, HttpMethod.PUT, new HttpEntity<>(
        Map.of("modifiedFilePaths", List.of(), "deletedFilePaths", List.of(), "indexingOptions", Map.of("lang", "en"))),
        String.class);
    assertEquals(HttpStatus.UNAUTHORIZED, refresh.getStatusCode());
    assertEquals("READY", jdbc.queryForObject("SELECT status FROM indexes WHERE id = ?", String.class, id));
    assertEquals(true, jdbc.queryForObject("SELECT xml_aware FROM indexes_info WHERE indexid = ?", Boolean.class, id));

    // Deleting the folder makes the next search try to rebuild the index; the refusal comes back
    // as 401, and the status stays READY.
    TestEnvironment.deleteTree(TestEnvironment.WORKSPACE.resolve("dita/" + id));
    ResponseEntity<String> reindex = rest.postForEntity("/search/dita/" + id + "?searchQuery=gateway",
        Map.of("searchOptions", Map.of()), String.class);
    assertEquals(HttpStatus.UNAUTHORIZED, reindex.getStatusCode());
    assertEquals("READY", jdbc.queryForObject("SELECT status FROM indexes WHERE id = ?", String.class, id));
  }
}
