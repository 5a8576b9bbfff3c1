/*
 * Request body for an embeddings call, assembled with the Lombok builder and serialized by
 * Jackson.
 */
package com.valtevik.text.search.service.ai.openai;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Null fields such as an unset user are left out of the JSON. The primitive dimensions is never
 * null, so it is always sent, as 0 if the builder never sets it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Builder
public class EmbeddingsRequestDTO {
  
  private String model;
  
  private List<String> input;
  
  private int dimensions;
  
  private String user;
}
