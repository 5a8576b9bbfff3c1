package com.valtevik.text.search.service.ai.openai;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

/**
 * The token counts reported with an embeddings answer.
 */
@ToString
@Getter
public class Usage {

  /**
   * The JSON field names are snake_case, so each field is mapped by name.
   */
  @JsonProperty("prompt_tokens")
  private int promptTokens;

  @JsonProperty("total_tokens")
  private int totalTokens;
}
