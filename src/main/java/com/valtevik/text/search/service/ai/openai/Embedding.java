/*
 * Maps one embedding object from an embeddings JSON response: Jackson fills the vector from the
 * "embedding" property, and the getter hands that array to callers.
 */
package com.valtevik.text.search.service.ai.openai;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import ro.sync.textsearch.webhelp.embeddings.IEmbedding;

public class Embedding implements IEmbedding {
  
  /**
   * The JSON name "embedding" differs from the field name, so this mapping is what lets Jackson
   * fill the field.
   */
  @JsonProperty("embedding")
  private float[] vector;
  
  public float[] getVector() {
    return vector;
  }
  
  @Override
  public String toString() {
    // Prints every element of the vector, so long embeddings make long strings.
    return "Embedding(vector=" + Arrays.toString(getVector()) + ")";
  }
}
