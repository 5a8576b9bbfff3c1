package com.valtevik.text.search.service.api.entities;

import java.net.URL;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A WebHelp (HTML) index, built from the pages listed in a published site's sitemap.
 */
@Entity(name = "webhelp_indexes")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class WebhelpIndex extends IndexBase {
  /**
   * The base URL of the published WebHelp.
   */
  private URL resourcesUrl;

  /**
   * The creation time, in UTC milliseconds.
   */
  private Long creationDate;

  /**
   * The time the last indexing ended, in UTC milliseconds; 0 before the first one.
   */
  private Long updateDate;
}
