package com.valtevik.text.search.service.api.controllers.dto;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * WebHelp default indexing options provider.
 *
 */
public final class IndexingOptionsUtils {

  /**
   * 
   * @param stopWords The custom stopWords.
   * @param lang The target index language.
   * 
   * @return The default indexing options for a WebHelp type of index.
   */
  public static IndexingOptionsDTO getDefaultIndexingOptionsForWebhelp(List<String> stopWords, String lang) {

    // WebHelp indexes content, remote content and XML structure. It uses UTF-8 for non-XML files
    // and sets no ignore patterns, and -1 means the XML-aware content size limit is not set.
    return new IndexingOptionsDTO(
        true, 
        true, 
        null,
        true, 
        StandardCharsets.UTF_8.toString(), 
        stopWords,
        lang,
        -1);
  }
}
