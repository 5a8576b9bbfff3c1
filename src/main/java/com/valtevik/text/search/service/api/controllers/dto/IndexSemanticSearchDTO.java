package com.valtevik.text.search.service.api.controllers.dto;

/**
 * Plain data holder with a no-argument constructor and setters, so a framework can build it empty
 * and fill the fields one by one.
 */
public class IndexSemanticSearchDTO {

  /**
   * A boxed Long, so the id stays null until set, unlike the primitive enabled flag, which
   * defaults to false.
   */
  private Long id;

  private boolean semanticSearchEnabled;

  private String semanticSearchToken;

  /**
   * Constructor.
   */
  public IndexSemanticSearchDTO() {}

  /**
   * Setter.
   * 
   * @param id Indexed content ID.
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Setter.
   * 
   * @param semanticSearchEnabled Semantic search enabled.
   */
  public void setSemanticSearchEnabled(boolean semanticSearchEnabled) {
    this.semanticSearchEnabled = semanticSearchEnabled;
  }

  /**
   * Setter.
   * 
   * @param semanticSearchToken Semantic search token.
   */
  public void setSemanticSearchToken(
      String semanticSearchToken) {
    this.semanticSearchToken = semanticSearchToken;
  }

  /**
   * Getter.
   * 
   * @return the ID.
   */
  public Long getId() {
    return id;
  }

  /**
   * Getter.
   * 
   * @return the semantic search enabled state.
   */
  public boolean isSemanticSearchEnabled() {
    return semanticSearchEnabled;
  }

  /**
   * Getter.
   * 
   * @return the semantic search token.
   */
  public String getSemanticSearchToken() {
    return semanticSearchToken;
  }

  /**
   * Constructor.
   * 
   * @param id Indexed content ID.
   * @param semanticSearchEnabled Semantic search enabled.
   * @param semanticSearchToken Semantic search token.
   */
  public IndexSemanticSearchDTO(
      Long id,
      boolean semanticSearchEnabled, 
      String semanticSearchToken) {
    // No field is validated here, so a null id or token is stored as given and an instance may
    // carry a token while semantic search is disabled.
    super();
    this.id = id;
    this.semanticSearchEnabled = semanticSearchEnabled;
    this.semanticSearchToken = semanticSearchToken;
  }
}
