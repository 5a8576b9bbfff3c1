package com.valtevik.text.search.service.api.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Class used for content fusion files parsing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ContentFusionFile {
  /**
   * The id of the file in ContentFusion.
   */
  private long id;
  /**
   * The name of the file.
   */
  private String name;
  /**
   * The path of the file.
   */
  @JsonProperty("path")
  private String relativePath;
}
