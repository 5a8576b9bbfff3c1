package com.valtevik.text.search.service.api.controllers.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO for Indexing options.
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class IndexingOptionsDTO {
  /**
   * The flag for indexing document content.
   */
  private boolean indexContent = true;

  /**
   * The flag for indexing remote content.
   */
  private boolean indexRemoteContent = true;

  /**
   * The Ignore roots separated by comma.
   */
  private String ignorePatterns;

  /**
   * Flag for Xml aware indexing. In this case, the properties of elements in
   * documents will be indexed.
   */
  private boolean xmlAware;

  /**
   * The encoding for non XML files.
   */
  private String encodingForNonXMLFiles;

  /**
   * The custom stopWords
   */
  private List<String> stopWords;
  
  /**
   * The persisted language.
   */
  private String lang;

  /**
   * Limit the size of indexing which are in text files.
   */
  private int xmlAwareContentSizeLimit = -1;
}
