/*
 * Response body of an embeddings call: the list of embeddings plus usage information.
 */
package com.valtevik.text.search.service.ai.openai;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class EmbeddingsResponseDTO {
  
  private List<Embedding> data;
  
  private Usage usage;
}
