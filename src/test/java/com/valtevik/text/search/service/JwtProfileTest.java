/*
 * Runs the service with the jwt and forTests profiles, with SECRET given to the JWT filter through
 * a property. token signs a JWT with an HMAC key taken from a secret, carrying either an indexId
 * claim or a claim of another name. filtered calls the filter bean directly with mock requests and
 * records the Authentication the rest of the chain sees. Other checks go over real HTTP: endpoints
 * reached with and without a token, the cache headers on UI files, and a CORS preflight that gets
 * no allow-origin header under this profile.
 */
package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtevik.text.search.service.api.configurations.JwtAuthFilter;
import com.valtevik.text.search.service.api.configurations.JwtAuthenticationToken;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import io.jsonwebtoken.security.SignatureException;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The jwt profile: the token filter, the UI files and no CORS.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = "jwt.auth.secret=" + JwtProfileTest.SECRET)
@ActiveProfiles({"jwt", "forTests"})
class JwtProfileTest {

  // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so the secret needs at least 32 bytes.
  static final String SECRET = "a-test-secret-of-at-least-32-bytes!!";

  @Autowired
  private JwtAuthFilter filter;
  @Autowired
  private TestRestTemplate rest;

  @DynamicPropertySource
  static void properties(DynamicPropertyRegistry registry) {
    // The same database setup as ServiceTestBase, done here because this class runs under its own
    // profiles and property.
    TestEnvironment.createDatabase("textsearch_test", false);
    TestEnvironment.register(registry, "textsearch_test");
  }

  private static String token(String secret, boolean withIndexId) {
    // Both variants carry the value 7; only the claim name differs, so the indexId check is tested
    // on its own.
    return Jwts.builder().claim(withIndexId ? "indexId" : "other", 7)
        .signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8))).compact();
  }

  /**
   * Runs the filter on a request with the Authorization header and returns the authentication the
   * rest of the chain sees.
   */
  private Authentication filtered(String authorization) throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/indexes/html/all");
    if (authorization != null) {
      request.addHeader(HttpHeaders.AUTHORIZATION, authorization);
    }
    AtomicReference<Authentication> seen = new AtomicReference<>();
    // The lambda stands for the rest of the filter chain; reading the security context inside it
    // captures what the filter set before passing the request on.
    filter.doFilter(request, new MockHttpServletResponse(),
        (req, res) -> seen.set(SecurityContextHolder.getContext().getAuthentication()));
    return seen.get();
  }

  @Test
  void signedTokenWithIndexIdAuthenticatesTheRequest() throws Exception {
    String token = token(SECRET, true);
    Authentication authentication = filtered("Bearer " + token);
    assertEquals(JwtAuthenticationToken.class, authentication.getClass());
    // The credentials are the raw token string itself.
    assertEquals(token, authentication.getCredentials());

    HttpHeaders headers = new HttpHeaders();
    headers.setBearerAuth(token);
    assertEquals(HttpStatus.OK, rest.exchange("/indexes/html/schedule-period", HttpMethod.GET, new HttpEntity<>(headers),
        String.class).getStatusCode());
  }

  @Test
  void tokenRules() throws Exception {
    // A missing header, a bearer value of only spaces and a token without indexId all reach the
    // chain with no authentication rather than failing.
    assertNull(filtered(null));
    assertNull(filtered("Bearer  "));
    assertNull(filtered("Bearer " + token(SECRET, false)));
    // A token signed with another key throws SignatureException out of the filter; over HTTP the
    // same token is answered with 500.
    assertThrows(SignatureException.class, () -> filtered("Bearer " + token(SECRET.toUpperCase(), true)));

    HttpHeaders headers = new HttpHeaders();
    headers.setBearerAuth(token(SECRET.toUpperCase(), true));
    assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.exchange("/indexes/html/schedule-period", HttpMethod.GET,
        new HttpEntity<>(headers), String.class).getStatusCode());
    // With no Authorization header at all, this endpoint still answers 200.
    assertEquals(HttpStatus.OK, rest.getForEntity("/indexes/html/schedule-period", String.class).getStatusCode());
  }

  @Test
  void uiFilesAreServedWithTheirCaching() throws Exception {
    ResponseEntity<String> entry = rest.getForEntity("/api/ui/mainEntry.js", String.class);
    assertEquals(HttpStatus.OK, entry.getStatusCode());
    // mainEntry.js is served with no-cache, while other UI assets get a long max-age.
    assertEquals("no-cache", entry.getHeaders().getCacheControl());
    ResponseEntity<String> asset = rest.getForEntity("/api/ui/test-asset.js", String.class);
    assertEquals(HttpStatus.OK, asset.getStatusCode());
    assertEquals("max-age=31536000", asset.getHeaders().getCacheControl());

    // Under the jwt profile the preflight gets no Access-Control-Allow-Origin header, unlike the
    // forTests-only case in StartupAndErrorsTest.
    assertFalse(StartupAndErrorsTest.preflight(rest.getRootUri() + "/indexes/html/all").headers()
        .firstValue("Access-Control-Allow-Origin").isPresent());
  }
}
