/*
 * Tests semantic search on WebHelp indexes: an index created with semanticSearchEnabled and a
 * token from StandInServers obtains embeddings while indexing, and searches then use them. hits
 * counts the results for MEANING_QUERY, which AND-joined full-text search can't match, so 1 hit
 * means embeddings were used and 0 means plain text search. Other tests switch the option off and
 * on through the bulk endpoint, check what happens with an unknown or revoked token, and poll with
 * a stored token that no longer resolves.
 */
package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import standin.StandInServers;

/**
 * Semantic search: credentials from the configuration server, embeddings from the OpenAI API
 * stand-in, vectors in the index.
 */
class SemanticSearchTest extends WebHelpTestBase {

  /** Words of the proxy page, and one word of no page: full-text search joined by AND misses. */
  private static final String MEANING_QUERY = "proxy host firewall nothingword";

  private int hits(long id) {
    return (Integer) rest.postForObject("/search/html/" + id + "?searchQuery=" + MEANING_QUERY, null, Map.class)
        .get("totalHits");
  }

  @Test
  void searchFindsPagesByMeaning() throws Exception {
    long id = createReadyIndex("&semanticSearchEnabled=true&semanticSearchToken=" + StandInServers.SEMANTIC_TOKEN);
    // The indexing log shows the similarity threshold in use and the embeddings step succeeding.
    String log = log(id);
    assertTrue(log.contains("Semantic Search Similarity Threshold: 0.4"), log);
    assertTrue(log.contains("Embeddings created successfully."), log);
    Map<?, ?> result = rest.postForObject("/search/html/" + id + "?searchQuery=" + MEANING_QUERY, null, Map.class);
    assertEquals(1, result.get("totalHits"));
    assertEquals("Proxy settings",
        ((Map<?, ?>) ((Map<?, ?>) ((List<?>) result.get("documents")).get(0)).get("fields")).get("title"));
    // The same query on an index without semantic search finds nothing.
    assertEquals(0, hits(createReadyIndex("")));
  }

  @Test
  void semanticSearchOptionsReindexWhenTurnedOffOrOn() throws Exception {
    long id = createReadyIndex("&semanticSearchEnabled=true&semanticSearchToken=" + StandInServers.SEMANTIC_TOKEN);
    // Turning semantic search off causes a reindex; the supplier returns null until both log lines
    // appear, and also when the log can't be read yet, so waitFor keeps polling.
    rest.put("/indexes/html/indexes-semantic-search", List.of(Map.of("id", id, "semanticSearchEnabled", false)));
    waitFor(() -> {
      try {
        return log(id).contains("changes to the OpenAI Connection") && log(id).contains("Indexing finished") ? true : null;
      } catch (Exception e) {
        return null;
      }
    }, "the reindex without semantic search");
    assertTrue(log(id).contains("Semantic Search is disabled."));
    assertEquals(0, hits(id));

    rest.put("/indexes/html/indexes-semantic-search", List.of(Map.of("id", id, "semanticSearchEnabled", true,
        "semanticSearchToken", StandInServers.SEMANTIC_TOKEN)));
    // The reindex after turning it back on is detected by hits rising to 1.
    waitFor(() -> hits(id) == 1 ? true : null, "the reindex with semantic search");
  }

  @Test
  void credentialAndKeyFailures() throws Exception {
    // An unknown semanticSearchToken makes the create request fail at once with 500.
    assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.postForEntity("/indexes/html?baseUrl=" + siteUrl()
        + "&lang=en&ignoredElements=nav&semanticSearchEnabled=true&semanticSearchToken=unknown", null, String.class)
        .getStatusCode());

    // With a revoked token, indexing still finishes successfully, but the log records that
    // embeddings couldn't be obtained.
    long revoked = createReadyIndex("&semanticSearchEnabled=true&semanticSearchToken="
        + StandInServers.REVOKED_SEMANTIC_TOKEN);
    String log = log(revoked);
    assertTrue(log.contains("[Error] Could not obtain embeddings from OpenAI"), log);
    assertTrue(log.contains("Indexing finished successfully."), log);
  }

  @Test
  void pollingSkipsIndexingWithoutCredentials() throws Exception {
    long id = createReadyIndex("&semanticSearchEnabled=true&semanticSearchToken=" + StandInServers.SEMANTIC_TOKEN);
    // Once the stored token no longer resolves, the poll doesn't reindex even though the sitemap
    // changed.
    jdbc.update("UPDATE webhelp_indexes_info SET semantic_search_token = 'gone' WHERE indexid = ?", id);
    touchSitemap();
    assertEquals(false, pollReindexes(id));
  }
}
