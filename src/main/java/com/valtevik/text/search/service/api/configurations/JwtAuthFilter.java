/*
 * Authenticates requests under the "jwt" profile using an HMAC-signed bearer token. An HMAC key is
 * built once from the configured secret. For each request, the filter clears the security context,
 * reads the Authorization header and verifies the token's signature. When the claims hold an
 * "indexId", it stores the token as the request's authentication. The request then always
 * continues down the chain.
 */
package com.valtevik.text.search.service.api.configurations;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Profile("jwt")
public class JwtAuthFilter extends OncePerRequestFilter {

  /**
   * The string "Bearer " from "Bearer abc...".
   */
  private static final String BEARER_PART = "Bearer ";
  
  private SecretKey secret;

  
  @Autowired
  public JwtAuthFilter(AppProperties properties) {
    String jwtAuthSecret = properties.getJwtAuthSecret();
    // The secret property defaults to null, so it must be set under this profile, or getBytes
    // throws here. Keys.hmacShaKeyFor also rejects keys shorter than 256 bits, which means fewer
    // than 32 UTF-8 bytes.
    secret = Keys.hmacShaKeyFor(jwtAuthSecret.getBytes(StandardCharsets.UTF_8));
  }

  
  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
      throws ServletException, IOException 
  {
    // Clearing first keeps an authentication left on this thread by an earlier request from
    // carrying over.
    SecurityContextHolder.clearContext();
    String authHeader = request.getHeader(HttpHeaders.AUTHORIZATION);
    
    // The prefix match is case-sensitive. For "Bearer abc", the substring from index 7 gives the
    // token "abc".
    if (authHeader != null && authHeader.startsWith(BEARER_PART)) {
      String token = authHeader.substring(BEARER_PART.length());
      if (!token.isBlank()) {
        // A bad signature or a malformed or expired token throws here, so the chain is not
        // continued for that request.
        Claims claims = parseToken(token);
        Object indexIdClaim = claims.get("indexId");
        if (indexIdClaim != null) {
          // A valid token without "indexId" leaves the request unauthenticated, and later security
          // rules decide what happens to it.
          SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(token));
        }
      }
    }
    
    filterChain.doFilter(request, response);
  }

  /* 
   * Parse and validate JSON Web Token (JWT) Signature.
   */
  private Claims parseToken(String token) {
    // Signature checking uses the key built in the constructor, and parseClaimsJws accepts only
    // signed tokens.
    return Jwts.parserBuilder().setSigningKey(secret).build().parseClaimsJws(token).getBody();
  }
}
