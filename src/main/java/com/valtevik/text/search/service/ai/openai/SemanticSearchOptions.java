package com.valtevik.text.search.service.ai.openai;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Options from JSON carry only the OpenAI credentials and user identifier. The enabled flag and
 * threshold are ignored by JSON and must be set in code.
 */
@ToString
@Getter
@NoArgsConstructor
public class SemanticSearchOptions {

  /**
   * Flag used to tell whether semantic search is enabled or not.
   */
  @Setter
  @JsonIgnore
  private boolean semanticSearchEnabled;
  
  /**
   * Threshold used to calculate semantic search similarity.
   */
  @Setter
  @JsonIgnore
  private float semanticSearchSimilarityThreshold;
  
  /**
   * OpenAI API Key.
   */
  @Setter
  private String openAIApiKey;
  
  /**
   * OpenAI organization ID.
   */
  @Setter
  private String openAIOrganizationId;
  
  
  /**
   * OpenAI user identifier.
   */
  @Setter
  private String openAIUserIdentifier;

  /**
   * Constructor.
   * 
   * @param semanticSearchEnabled Flag indicating whether semantic search is enabled or not.
   * @param semanticSearchSimilarityThreshold Semantic search similarity threshold. 
   * @param openAIApiKey OpenAI API key.
   * @param openAIOrganizationId OpenAI organization ID.
   * @param openAIUserIdentifier OpenAI user identifier.
   */
  public SemanticSearchOptions(
      boolean semanticSearchEnabled, 
      float semanticSearchSimilarityThreshold,
      String openAIApiKey,
      String openAIOrganizationId,
      String openAIUserIdentifier) {
    this.semanticSearchEnabled = semanticSearchEnabled;
    this.semanticSearchSimilarityThreshold = semanticSearchSimilarityThreshold;
    this.openAIApiKey = openAIApiKey;
    this.openAIOrganizationId = openAIOrganizationId;
    this.openAIUserIdentifier = openAIUserIdentifier;
  }
}
