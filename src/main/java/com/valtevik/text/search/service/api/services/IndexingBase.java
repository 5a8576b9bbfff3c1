package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.configurations.AppProperties;
import com.valtevik.text.search.service.indexer.IndexerTaskData;
import com.valtevik.text.search.service.indexer.search.SearchQueryTooLongException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.lucene.document.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ro.sync.textsearch.SearchResult;

/**
 * Common properties and methods for index-related actions.
 */
public class IndexingBase {
  
  /**
   * Logging 
   */
  private static final Logger log = LoggerFactory.getLogger(IndexingBase.class);

  /**
   * Shared result with no documents and a total of 0, returned for invalid queries.
   */
  public static final SearchResult EMPTY_SEARCH_RESULT = new SearchResult(new Document[0], 0, "", Collections.emptySet());
  
  /**
   * The DITA task ID template
   */
  public static final String DITA_TASK_ID_TEMPLATE = "dita_{0}";
  
  /**
   * The HTML task ID template
   */
  public static final String HTML_TASK_ID_TEMPLATE = "html_{0}";
  
  /**
   * Application properties.
   */
  @Autowired
  protected AppProperties appProperties;
  
  /**
   * Retrieve the DITA task id.
   * 
   * @param indexId 
   * @return DITA task id
   */
  protected String getDitaTaskId(Long indexId) {
    // For example, id 12 gives "dita_12". Numbers are formatted by MessageFormat with locale
    // grouping, so 1234 becomes "dita_1,234".
    return MessageFormat.format(DITA_TASK_ID_TEMPLATE, indexId);
  }
  
  /**
   * Retrieve the HTML task id.
   * 
   * @param indexId 
   * @return HTML task id
   */
  public String getHtmlTaskId(Long indexId) {
    return MessageFormat.format(HTML_TASK_ID_TEMPLATE, indexId);
  }

  /**
   * Deletes the workspace directory associated with the specified index.
   *
   * @param indexData The IndexerTaskData object providing the index workspace path.
   * @throws IOException If an I/O error occurs while deleting the workspace directory.
   */
  protected void deleteWorkspaceDirectoryByIndexId(IndexerTaskData indexData) throws IOException {
    Path indexWorkspace = indexData.getIndexWorkspacePath();
    // An index whose task never wrote its workspace has no files to delete.
    if (Files.notExists(indexWorkspace)) {
      return;
    }
    try (Stream<Path> walk = Files.walk(indexWorkspace)) {
      // Reverse order visits children before their parents, so each directory is already empty
      // when its own delete is attempted. The boolean result of each delete is ignored: a file
      // that could not be deleted keeps the workspace, which is reported below.
      walk.sorted(Comparator.reverseOrder())
          .map(Path::toFile)
          .forEach(File::delete);
    }
    if (Files.exists(indexWorkspace)) {
      throw new IOException("The index workspace could not be deleted: " + indexWorkspace);
    }
  }

  /**
   * Validates if the given search query exceeds the maximum length set in the application properties.
   *
   * @param searchQuery the search query to validate
   */
  protected void validateSearchQuery(String searchQuery) {
    int searchQueryMaximumLength = appProperties.getSearchQueryMaximumLength();
    // A null query always passes. A query exactly at the maximum length is allowed.
    if(null != searchQuery && searchQuery.length() > searchQueryMaximumLength) {
      log.debug("Search query too long. Maximum limit is set to: {}", searchQueryMaximumLength);
      throw new SearchQueryTooLongException();
    }
  }

}
