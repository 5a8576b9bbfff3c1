package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import standin.StandInServers;

/**
 * Base of the tests that call the service over HTTP with the forTests profile, on an emptied test
 * database and workspace.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("forTests")
public abstract class ServiceTestBase {

  protected static final StandInServers SERVERS = TestEnvironment.servers();

  @Autowired
  protected TestRestTemplate rest;

  @Autowired
  protected JdbcTemplate jdbc;

  @DynamicPropertySource
  static void properties(DynamicPropertyRegistry registry) {
    // The database is created here because these properties are resolved before the context
    // starts.
    TestEnvironment.createDatabase("textsearch_test", false);
    TestEnvironment.register(registry, "textsearch_test");
  }

  @BeforeEach
  void emptyDatabaseAndWorkspace() {
    // CASCADE empties every index table at once, and each test starts from no indexes and an empty
    // workspace.
    jdbc.execute("TRUNCATE indexes, indexes_info, webhelp_indexes, webhelp_indexes_info CASCADE");
    TestEnvironment.deleteTree(TestEnvironment.WORKSPACE);
    SERVERS.setETags(true);
    SERVERS.setReviewerAccount(StandInServers.REVIEWER);
  }

  /**
   * @return The URL of the stand-in WebHelp site.
   */
  protected static String siteUrl() {
    return "http://127.0.0.1:" + SERVERS.port() + "/webhelp/";
  }

  /**
   * Waits until the status endpoint answers the wanted status.
   *
   * @param statusUrl The status endpoint.
   * @param wanted The status.
   * @return The last status answer.
   */
  @SuppressWarnings("unchecked")
  protected Map<String, Object> waitForStatus(String statusUrl, String wanted) {
    return waitFor(() -> {
      Map<String, Object> status = rest.getForObject(statusUrl, Map.class);
      return wanted.equals(status.get("indexingStatus")) ? status : null;
    }, "status " + wanted + " of " + statusUrl);
  }

  /**
   * Polls until the supplier gives a value.
   */
  protected static <T> T waitFor(Supplier<T> supplier, String what) {
    // Waits at most 20 s, checking every 100 ms.
    long end = System.currentTimeMillis() + 20_000;
    while (System.currentTimeMillis() < end) {
      T value = supplier.get();
      if (value != null) {
        return value;
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // The interrupt flag is restored, and the wait ends in the failure below.
        Thread.currentThread().interrupt();
        break;
      }
    }
    // fail always throws. Returning it only satisfies the return type.
    return fail("Timed out waiting for " + what);
  }
}
