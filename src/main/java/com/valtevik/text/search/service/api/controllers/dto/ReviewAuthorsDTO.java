package com.valtevik.text.search.service.api.controllers.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO holding the review authors found in an index.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ReviewAuthorsDTO {
  /**
   * The review authors, with their case kept.
   */
  private String[] authors;
}
