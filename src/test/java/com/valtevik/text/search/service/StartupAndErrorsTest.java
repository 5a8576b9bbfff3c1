/*
 * Checks start-up and the HTTP surface under the forTests profile: the Flyway history, fixed
 * answers of read-only WebHelp endpoints, CORS open to any origin, status codes and messages of
 * error answers, and the paths in the OpenAPI description.
 * serverInitializerSetsTlsAndCopiesOnlyTheProxyKeys calls ServerInitializer directly on a mock
 * environment and reads JVM-wide system properties, so it clears the proxy ones it caused to be
 * set.
 */
package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.env.MockEnvironment;

/**
 * Start-up (schema, settings), the read-only WebHelp endpoints, CORS, error answers and the
 * OpenAPI description.
 */
class StartupAndErrorsTest extends ServiceTestBase {

  @Test
  void flywayMakesTheSchemaThenRunsTheJavaMigration() {
    // Flyway writes repeatable migrations with a null version, so they are left out; the ordered
    // versions run from 1 to 2.2, and every row must have succeeded.
    List<Map<String, Object>> applied = jdbc.queryForList(
        "SELECT version, success FROM flyway_schema_history WHERE version IS NOT NULL ORDER BY installed_rank");
    assertEquals("1", applied.get(0).get("version"));
    assertEquals("2.2", applied.get(applied.size() - 1).get("version"));
    assertTrue(applied.stream().allMatch(row -> Boolean.TRUE.equals(row.get("success"))));
  }

  @Test
  void languagesAreThoseOfTheIndexer() {
    List<?> languages = rest.getForObject("/indexes/html/languages", List.class);
    // containsAll lets the indexer support more languages without breaking the test.
    assertTrue(languages.containsAll(List.of("en", "de", "fr", "ja")), languages.toString());
  }

  @Test
  void schedulePeriodIsTheSetting() {
    assertEquals(60, rest.getForObject("/indexes/html/schedule-period", Integer.class));
  }

  @Test
  void corsIsAllowedOnEveryPathWithoutJwt() throws Exception {
    HttpResponse<Void> answer = preflight(rest.getRootUri() + "/indexes/html/all");
    // A preflight from any origin is answered with 200 and a wildcard allow-origin header.
    assertEquals(200, answer.statusCode());
    assertEquals("*", answer.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
  }

  /**
   * A CORS preflight request (HttpClient, since HttpURLConnection drops the Origin header).
   */
  static HttpResponse<Void> preflight(String url) throws Exception {
    // The OPTIONS method with Origin and Access-Control-Request-Method makes this a preflight; the
    // body is discarded because only the status and headers are checked.
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
        .method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", "http://example.test")
        .header("Access-Control-Request-Method", "GET").build(), HttpResponse.BodyHandlers.discarding());
  }

  @Test
  void serverInitializerSetsTlsAndCopiesOnlyTheProxyKeys() {
    // Only the https.proxyHost and https.proxyPort values reach the system properties; proxy.other
    // stays unset.
    MockEnvironment environment = new MockEnvironment().withProperty("https.proxyHost", "proxy.test")
        .withProperty("https.proxyPort", "3128").withProperty("proxy.other", "ignored");
    GenericApplicationContext context = new GenericApplicationContext();
    context.setEnvironment(environment);
    try {
      new ServerInitializer().initialize(context);
      assertEquals("TLSv1.2", System.getProperty("https.protocols"));
      assertEquals("proxy.test", System.getProperty("https.proxyHost"));
      assertEquals("3128", System.getProperty("https.proxyPort"));
      assertEquals(null, System.getProperty("proxy.other"));
    } finally {
      // The JVM reads these proxy properties for later HTTPS connections, so leaving them set
      // would affect other tests.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }

  @Test
  void errorsAnswerTheirStatus() {
    // A missing index is answered with 404 and a message naming the ID; a non-numeric ID, a blank
    // completion query and a baseUrl that isn't a URL are each answered with 400.
    ResponseEntity<String> notFound = rest.getForEntity("/indexes/html/99/status", String.class);
    assertEquals(HttpStatus.NOT_FOUND, notFound.getStatusCode());
    assertEquals("Index with the given id 99 not found.", notFound.getBody());
    assertEquals(HttpStatus.BAD_REQUEST, rest.getForEntity("/indexes/html/abc/status", String.class).getStatusCode());
    assertEquals(HttpStatus.BAD_REQUEST,
        rest.getForEntity("/search/html/1/completion-results?searchQuery= ", String.class).getStatusCode());
    assertEquals(HttpStatus.BAD_REQUEST,
        rest.postForEntity("/indexes/html?baseUrl=not-a-url&lang=en&ignoredElements=nav", null, String.class)
            .getStatusCode());
  }

  @Test
  void openApiDescribesTheEndpoints() {
    // Reads the paths of the generated OpenAPI document; containsAll allows more paths than those
    // listed.
    Map<?, ?> paths = (Map<?, ?>) rest.getForObject("/v3/api-docs", Map.class).get("paths");
    assertTrue(paths.keySet().containsAll(List.of("/indexes/dita", "/indexes/dita/{id}/status", "/search/dita/{id}",
        "/indexes/html", "/indexes/html/{id}/facets", "/search/html/{id}", "/search/html/{id}/completion-results")),
        paths.keySet().toString());
  }
}
