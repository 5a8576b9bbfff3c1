package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO representing a single completion result. Each completion result includes
 * a suggestion and a relevance score.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CompletionResultDTO {

  /**
   * The relevance score of the completion suggestion.
   */
  private Float score;

  /**
   * The completion suggestion.
   */
  private String suggestion;
}
