package com.valtevik.text.search.service.api.configurations;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The authentication of a request that carried a valid JWT.
 */
public class JwtAuthenticationToken extends AbstractAuthenticationToken {

  /**
   * UID.
   */
  private static final long serialVersionUID = -4102345718934127642L;

  /**
   * The raw token.
   */
  private final String token;

  /**
   * Constructor.
   *
   * @param token The verified token.
   */
  public JwtAuthenticationToken(String token) {
    // No granted authorities; being authenticated is the only thing this token grants.
    super(Collections.emptyList());
    this.token = token;
    // Set here unconditionally, so build one only from a token that has already been verified.
    setAuthenticated(true);
  }

  @Override
  public Object getCredentials() {
    // Credentials and principal are both the raw token string.
    return token;
  }

  @Override
  public Object getPrincipal() {
    return token;
  }
}
