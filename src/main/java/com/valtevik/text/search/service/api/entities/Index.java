package com.valtevik.text.search.service.api.entities;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A DITA index, built from the files of a content server token.
 */
@Entity(name = "indexes")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class Index extends IndexBase {
  /**
   * The content server token the index was built for.
   */
  private String token;
}
