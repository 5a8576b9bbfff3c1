package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.ai.converter.HtmlToMarkdownConverter;
import com.valtevik.text.search.service.ai.openai.OpenAIClient;
import com.valtevik.text.search.service.ai.openai.OpenAIEmbeddingProvider;
import com.valtevik.text.search.service.ai.openai.SemanticSearchOptions;
import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;
import com.valtevik.text.search.service.api.error.ApiExceptionMessage;
import com.valtevik.text.search.service.api.error.CannotTerminateIndexingTaskException;
import com.valtevik.text.search.service.api.error.DownloadResultException;
import com.valtevik.text.search.service.api.error.IndexNotFoundApiException;
import com.valtevik.text.search.service.api.error.IndexReadyOrFailedException;
import com.valtevik.text.search.service.indexer.IndexerEngineProvider;
import com.valtevik.text.search.service.indexer.IndexerTaskData;
import com.valtevik.text.search.service.indexer.IndexingStatus;
import com.valtevik.text.search.service.indexer.IndexingStatusResponse;
import com.valtevik.text.search.service.indexer.webhelp.IndexTriggerOperation;
import com.valtevik.text.search.service.indexer.webhelp.WebhelpIndexTask;
import com.valtevik.text.search.service.indexer.webhelp.WebhelpSitemapProvider;
import com.valtevik.text.search.service.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.apache.lucene.queryparser.classic.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import ro.sync.basic.io.zip.ZipUtil;
import ro.sync.basic.util.URLUtil;
import ro.sync.textsearch.FacetsConfigurationFileNotFoundException;
import ro.sync.textsearch.IndexingOptions;
import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchResult;
import ro.sync.textsearch.TaxonomyIndexNotFoundException;
import ro.sync.textsearch.completion.CompletionOptions;
import ro.sync.textsearch.webhelp.SearchSuggestion;
import ro.sync.textsearch.webhelp.WebHelpIndexerEngine;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;
import ro.sync.textsearch.webhelp.faceting.FacetsConfigUtils;

/**
 * Implements the index-related operations, such as: initializing a new index,
 * refresh the content of an existing index, querying, retrieving index status,
 * delete, terminate the indexing process, retrieving the job scheduling trigger
 * period, etc.
 */
@Service
public class WebHelpIndexesService extends WebhelpIndexesServiceBase {

  private static final Logger log = LoggerFactory.getLogger(WebHelpIndexesService.class);
  /**
   * Endpoint for getting open AI credentials
   */
  private static final String OPEN_AI_CREDENTIALS_ENDPOINT = "/api/open-ai/credentials";


  /**
   * Service responsible with performing CRUD operations on index informations database
   * entities.
   */
  @Autowired
  private WebhelpIndexInformationService webhelpIndexesInfoService;

  /**
   * Indexing executor service responsible with starting, canceling or terminating index tasks.
   */
  @Autowired
  private IndexingExecutorService indexingExecutorService;

  /**
   * Service used to manage scheduling, canceling and update scheduling period of polling task.
   */
  @Autowired
  private SchedulingService schedulingService;

  /**
   * A map which store the file extensions and their associated content type.
   */
  private static HashMap<String, String> extensionsToContentTypeMap = new HashMap<>();

  /**
   * OpenAI client to be autowired.
   */
  @Autowired
  private OpenAIClient openAIClient;

  @Autowired
  private RestTemplate restTemplate;

  /**
   * Directory where the taxonomy directory is stored (relative to the index directory)
   */
  private static final String TAXONOMY_DEFAULT_DIR = "taxonomy";

  /**
   * Directory where the index directory is stored (relative to the workspace directory)
   */
  private static final String INDEX_DEFAULT_DIR = "index";

  static {
    extensionsToContentTypeMap.put("txt", "text/plain");
    extensionsToContentTypeMap.put("xml", "text/xml");
    extensionsToContentTypeMap.put("xhtml", "text/xhtml");
    extensionsToContentTypeMap.put("dita", "text/dita");
    extensionsToContentTypeMap.put("html", "text/xhtml");
    extensionsToContentTypeMap.put("htm", "text/xhtml");
    extensionsToContentTypeMap.put("pdf", "application/pdf");
    extensionsToContentTypeMap.put("md", "text/markdown");
  }

  /**
   * Creates a new {@link WebhelpIndex} database entity and starts the indexing process. This method
   * should be called only for new indexes. For refreshing an index, see
   * {@link WebHelpIndexesService#refreshWebHelpIndex(Long, List, IndexingOptions, boolean, String)}
   * 
   * @param baseUrl The webhelp base url.
   * @param ignoredElements Comma separated strings representing html tag names.
   * 
   * @return The index id of the new created entity.
   * 
   * @throws IOException Exception thrown if the indexing process could not start.
   */
  public Long initWebHelpIndexing(URL baseUrl, List<String> ignoredElements, IndexingOptions indexingOptions, boolean isSemanticSearchEnabled, String semanticSearchToken) throws IOException {
    WebhelpIndex index = createWebHelpIndexEntity(baseUrl);
    Long indexId = index.getId();

    // Create a related index info entity
    WebhelpIndexInfo newIndexInfo = new WebhelpIndexInfo();
    newIndexInfo.setIndex(index);
    // Ignored elements are stored as one comma-joined string, e.g. ["nav","footer"] becomes
    // "nav,footer"; startUpdateIndexTask splits it back on commas, so an element name containing a
    // comma would not round-trip.
    newIndexInfo.setIgnoredElements(ignoredElements.stream().collect(Collectors.joining(",")));
    newIndexInfo.setIgnorePatterns(indexingOptions.getIgnorePatterns());
    newIndexInfo.setEncodingForNonXMLFiles(indexingOptions.getEncodingForNonXMLFiles());
    newIndexInfo.setIndexContent(indexingOptions.isIndexingContent());
    newIndexInfo.setIndexRemoteContent(indexingOptions.isIndexingRemoteContent());
    newIndexInfo.setLang(indexingOptions.getLang());
    // Stop words are stored only when there is at least one; otherwise the field stays unset, and
    // getIndexingOptions then passes null instead of a list.
    if (indexingOptions.getStopWords() != null && !indexingOptions.getStopWords().isEmpty()) {
      newIndexInfo.setStopWords(indexingOptions.getStopWords().stream().collect(Collectors.joining(",")));
    }
    newIndexInfo.setXmlAware(indexingOptions.isXmlAware());
    newIndexInfo.setXmlAwareContentSizeLimit(indexingOptions.getXmlAwareContentSizeLimit());
    newIndexInfo.setSemanticSearchOptions(isSemanticSearchEnabled, semanticSearchToken);
    
    // Fetch sitemap info
    try {
      URL siteMapURL = WebhelpSitemapProvider.getSiteMapURL(baseUrl);
      WebhelpSitemapProvider.fetchAndUpdateSitemapInfo(newIndexInfo, siteMapURL, restTemplate);
    } catch (Exception e) {
      log.debug("Could not fetch sitemap info during manual index creation: {}", e.getMessage());
    }
    
    // The info is saved after the sitemap step so whatever the sitemap fetch filled in is
    // persisted in the same save.
    webhelpIndexesInfoService.saveIndexInfo(newIndexInfo);

    // Set index schedule status
    webhelpIndexesRepository.setIndexingStatus(indexId, IndexingStatus.SCHEDULED);

    // The task data is built from the caller's options, not rebuilt from the saved info as
    // startUpdateIndexTask does, so the first run uses exactly what the request carried.
    String indexesRootLocation = appProperties.getWebhelpIndexesRootLocation();
    //Constructor arguments: indexingOptions, indexParameters, webappsRootLocation
    IndexerTaskData indexerTaskData = 
        new IndexerTaskData(indexingOptions,index, indexesRootLocation);
    // When semantic search is enabled with a token, this asks the configuration server for
    // credentials and rethrows RestClientException; by then the index entity and its info are
    // already saved with status SCHEDULED but no task has started.
    SemanticSearchOptions semanticSearchOptions = this.getOpenAICredentials(semanticSearchToken, isSemanticSearchEnabled);
    IEmbeddingProvider embeddingProvider = new OpenAIEmbeddingProvider(openAIClient, semanticSearchOptions);
    WebhelpIndexTask indexTask = new WebhelpIndexTask(webhelpIndexesRepository, indexerTaskData,
        ignoredElements, embeddingProvider, new HtmlToMarkdownConverter(), IndexTriggerOperation.MANUAL);

    // The task id derived from the index id is shared by the scheduler and the executor, so both
    // must use this same value to find, cancel or replace the task for one index.
    String htmlTaskId = getHtmlTaskId(indexId);
    // Schedule a polling task for this index in case indexing is reinitialized.
    schedulingService.scheduleTask(index);
    // Scheduling happens before the start so a polling task exists for the index even if the first
    // run fails or is terminated.
    indexingExecutorService.start(htmlTaskId, indexTask);

    return indexId;
  }

  /**
   * Searches the Webhelp index using the provided query.
   * 
   * @param id        The index ID.
   * @param query     The search query.
   * @param searchOptions The search options to be used.
   * @return The search result.
   * @throws IOException An I/O exception occurred.
   * @throws ParseException An exception that was thrown while parsing the query.
   */
  public SearchResult search(Long id, String query, SearchOptions searchOptions)
      throws IOException, ParseException {
    validateSearchQuery(query);

    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));
    WebhelpIndexInfo indexInfo = webhelpIndexesInfoService.getIndexInfo(id);

    // The index lives under <root>/<id>/index and its taxonomy under <root>/<id>/index/taxonomy,
    // e.g. id 7 gives <root>/7/index/taxonomy; getFacets builds the same path and the two must
    // stay in step.
    File indexRootDir = new File(appProperties.getWebhelpIndexesRootLocation(), index.getId().toString());
    File indexDir = new File(indexRootDir, INDEX_DEFAULT_DIR);
    File taxonomyDir = new File(indexDir, TAXONOMY_DEFAULT_DIR);

    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);
    indexingOptions.setTaxonomyDirectoryFile(taxonomyDir);
    IndexerTaskData data = new IndexerTaskData(null, index, appProperties.getWebhelpIndexesRootLocation());
    SemanticSearchOptions semanticSearchOptions = this.getOpenAICredentials(indexInfo.getSemanticSearchToken(), indexInfo.isSemanticSearchEnabled());
    IEmbeddingProvider embeddingProvider = new OpenAIEmbeddingProvider(openAIClient, semanticSearchOptions);
 
    WebHelpIndexerEngine indexerEngine = IndexerEngineProvider.getWebHelpIndexerEngine(id,
        data.getIndexingFilesDirectory(), indexingOptions,null,null, embeddingProvider);
    try {
      SearchResult search = indexerEngine.search(query, searchOptions);
      System.out.println("docs resulted from search ");
      for(int i=0; i<search.getDocs().length;i++) {
        System.out.println("DOC: "+search.getDocs()[i].getField("__uri__"));
      }
      return search;
    } catch (ParseException e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      e.printStackTrace(pw);
      String stackTrace = sw.getBuffer().toString();
      // The exception message is removed from the logged stack trace, and the query text is
      // replaced by "search query" in the rethrown exception, so the query does not appear in
      // either.
      stackTrace = stackTrace.replace(e.getMessage(), "");
      log.debug("Invalid search query. Encountered error: {}", stackTrace);
      // Only the message survives; the rethrown ParseException has no cause attached.
      throw new ParseException(e.getMessage().replace("'" + query + "'", "search query"));
    }
  }
  
  private IndexingOptions getIndexingOptions(WebhelpIndexInfo indexInfo) {
    return new IndexingOptions(indexInfo.getLang(), indexInfo.isIndexContent(),
        indexInfo.isIndexRemoteContent(), indexInfo.getIgnorePatterns(),
        getExtensionsToContentTypeMap(),
        indexInfo.isXmlAware(),
        indexInfo.getEncodingForNonXMLFiles(), indexInfo.getXmlAwareContentSizeLimit(), true,
        indexInfo.getStopWords() != null ? Arrays.asList(indexInfo.getStopWords().split(",")) : null);
  }

  /**
   * Returns the query completion results starting with a search query prefix provided as input.
   * 
   * @param id        The index ID.
   * @param prefix    The search query prefix.
   * @return The search suggestions.
   * @throws IOException An I/O exception occurred.
   */
  public List<SearchSuggestion> getCompletionResults(Long id, String prefix) throws IOException {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));
    WebhelpIndexInfo indexInfo = webhelpIndexesInfoService.getIndexInfo(id);
    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);
    IndexerTaskData data = new IndexerTaskData(null, index, appProperties.getWebhelpIndexesRootLocation());
    WebHelpIndexerEngine indexerEngine = IndexerEngineProvider.getWebHelpIndexerEngine(id,
        data.getIndexingFilesDirectory(), indexingOptions, null, null, null);

    // A minimum prefix size of 1 makes suggestions start from the first typed character.
    CompletionOptions defaultOptions = new CompletionOptions.Builder().withMinimumPrefixSize(1).build();
    return indexerEngine.getSearchSuggestions(prefix, defaultOptions);
  }

  /**
   * Creates a database entity corresponding to the new webhelp index to be indexed. This method
   * should only be called for new webhelps. For already documented webhelps, please see
   * {@link WebHelpIndexesService#refreshWebHelpIndex(Long, List, IndexingOptions, boolean, String)}
   * 
   * @param baseUrl   The base url of the webhelp.
   * 
   * @return The created webhelp index entity.
   */
  private WebhelpIndex createWebHelpIndexEntity(URL baseUrl) {
    WebhelpIndex newIndex = new WebhelpIndex();

    newIndex.setResourcesUrl(baseUrl);
    newIndex.setStatus(IndexingStatus.SCHEDULED);
    long currentUTCTime = DateUtils.getCurrentUTCTime();
    newIndex.setCreationDate(currentUTCTime);
    // An update date of 0 marks an index that has not been updated yet.
    newIndex.setUpdateDate(0L);

    return webhelpIndexesRepository.save(newIndex);
  }

  /**
   * Refreshes a previously indexed webhelp.
   * 
   * @param id          The index ID.
   * @param ignoredElements Comma separated list of html elements which will not be indexed.
   * 
   * @throws IOException Exception thrown if the indexing process could not start.
   */
  public void refreshWebHelpIndex(Long id, List<String> ignoredElements, IndexingOptions indexingOptions, boolean isSemanticSearchEnabled, String semanticSearchToken) throws IOException {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));

    Long indexId = index.getId();

    log.debug("Refresh for index {}", indexId);
    
    // The options are saved before the sitemap fetch and saved again after it, so the sitemap info
    // is stored even though fetching it may fail silently.
    WebhelpIndexInfo updatedIndexInfo = webhelpIndexesInfoService.updateIndexInfo(indexId, indexingOptions, ignoredElements, isSemanticSearchEnabled, semanticSearchToken);
    
    // Update sitemap info during manual refresh
    try {
      URL siteMapURL = WebhelpSitemapProvider.getSiteMapURL(index.getResourcesUrl());
      WebhelpSitemapProvider.fetchAndUpdateSitemapInfo(updatedIndexInfo, siteMapURL, restTemplate);
    } catch (Exception e) {
      log.debug("Could not fetch sitemap info during manual index refresh: {}", e.getMessage());
    }
    
    webhelpIndexesInfoService.saveIndexInfo(updatedIndexInfo);
    
    startUpdateIndexTask(updatedIndexInfo, IndexTriggerOperation.MANUAL);
  }

  /**
   * Starts a new update index task.
   * 
   * @param indexInfo The index information.
   * @param triggerOperation The trigger operation for the update task.
   * @throws IOException an IOException occurred.
   */
  private void startUpdateIndexTask(WebhelpIndexInfo indexInfo, IndexTriggerOperation triggerOperation) throws IOException {
    WebhelpIndex index = indexInfo.getIndex();
    Long indexId = index.getId();
    // An empty stored string splits into a one-element list holding "", not an empty list.
    List<String> ignoredElements = Arrays.asList(indexInfo.getIgnoredElements().split(","));

    String indexesRootLocation = appProperties.getWebhelpIndexesRootLocation();
    //Constructor arguments: indexingOptions, indexParameters, webappsRootLocation
    IndexerTaskData indexerTaskData = 
        new IndexerTaskData(getIndexingOptions(indexInfo), index, indexesRootLocation);
    SemanticSearchOptions semanticSearchOptions = this.getOpenAICredentials(indexInfo.getSemanticSearchToken(), indexInfo.isSemanticSearchEnabled());
    IEmbeddingProvider embeddingProvider = new OpenAIEmbeddingProvider(openAIClient, semanticSearchOptions);
    WebhelpIndexTask indexTask = new WebhelpIndexTask(webhelpIndexesRepository, indexerTaskData,
        ignoredElements, embeddingProvider, new HtmlToMarkdownConverter(),triggerOperation);

    String htmlTaskId = getHtmlTaskId(indexId);
    // Only when no polling task exists for the index is automatic indexing re-enabled and a new
    // polling task scheduled; an existing one is left as it is.
    boolean isIndexPollingTaskScheduled = schedulingService.getAllScheduledTasks().containsKey(htmlTaskId);
    if(!isIndexPollingTaskScheduled) {
      log.debug("Start scheduling task for {}", htmlTaskId);
      // The info is reloaded before the flag is changed so the save writes over the latest stored
      // state rather than the copy passed in.
      indexInfo = webhelpIndexesInfoService.getIndexInfo(indexId);
      indexInfo.setDisableAutomaticIndexing(false);
      webhelpIndexesInfoService.saveIndexInfo(indexInfo);
      // Schedule a polling task for this index in case indexing is reinitialized.
      schedulingService.scheduleTask(index);
    }

    // Any running or queued task for this index is terminated before the new one starts, so only
    // one indexing task per index runs at a time; the status is set to SCHEDULED between the two
    // steps.
    indexingExecutorService.terminateTask(htmlTaskId, true);
    webhelpIndexesRepository.setIndexingStatus(indexId, IndexingStatus.SCHEDULED);
    indexingExecutorService.start(htmlTaskId, indexTask);
  }

  /**
   * Returns the index status with additional information regarding the last time indexing was
   * performed and if the separate index log file was generated.
   * 
   * @param id The index id.
   * @return The index status object.
   */
  public IndexingStatusResponse getIndexStatus(Long id) {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));

    IndexerTaskData indexerTaskData = new IndexerTaskData(null, index, appProperties.getWebhelpIndexesRootLocation());

    File logDir = indexerTaskData.getIndexingLogsDirectory();
    boolean indexHasLog = false;

    // The log is reported present only if the log directory exists and holds at least one file; an
    // empty directory counts as no log.
    if (logDir.exists() && logDir.isDirectory() && logDir.listFiles().length > 0) {
      indexHasLog = true;
    }

    return new IndexingStatusResponse(index.getStatus(), index.getCreationDate(),
        index.getUpdateDate(), indexHasLog);
  }

  /**
   * Deletes an index. If it is currently indexing, it will be terminated.
   * 
   * @param id The index id.
   * @throws IOException An I/O exception occurred.
   */
  public void deleteIndex(Long id) throws IOException {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));

    // Also delete the index info associated
    webhelpIndexesInfoService.deleteIndexInfo(id);
    webhelpIndexesRepository.delete(index);

    // Remove polling task
    String htmlTaskId = getHtmlTaskId(id);
    schedulingService.removePollingTask(htmlTaskId);
    indexingExecutorService.terminateTask(htmlTaskId, true);

    // Workspace files are removed last, after the task is terminated, so a running task is not
    // writing into a directory being deleted.
    deleteWorkspaceDirectoryByIndexId(new IndexerTaskData(null, index, appProperties.getWebhelpIndexesRootLocation()));
  }

  /**
   * Terminates the "scheduled" or "in_progress" index task.
   * 
   * @param id The index id.
   */
  public void terminateIndexTask(Long id) {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    WebhelpIndex index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));

    Long indexId = index.getId();
    // Only indexes that are neither READY nor FAILED can be terminated; for the others an
    // IndexReadyOrFailedException carrying the current status is thrown.
    if (!IndexingStatus.READY.equals(index.getStatus())
        && !IndexingStatus.FAILED.equals(index.getStatus())) {
      try {
        String htmlTaskId = getHtmlTaskId(indexId);
        indexingExecutorService.terminateTask(htmlTaskId, true);
        log.debug("Terminate indexing task {}.", htmlTaskId);
        webhelpIndexesRepository.setIndexingStatus(indexId, IndexingStatus.TERMINATED);
      } catch (IOException e) {
        throw new CannotTerminateIndexingTaskException();
      }
    } else {
      throw new IndexReadyOrFailedException(index.getStatus().toString());
    }
  }

  /**
   * Gets the polling task scheduling trigger period.
   * 
   * @return the polling task scheduling trigger period.
   */
  public Integer getPollingTaskSchedulingTriggerPeriod() {
    return appProperties.getIndexingPollingPeriodTrigger();
  }

  /**
   * Cancels the polling task for the given index. If the index is currently indexing, it will be
   * terminated.
   * @param indexId The index id.
   */
  public void cancelPollingTask(Long indexId) {
    WebhelpIndexInfo indexInfo = webhelpIndexesInfoService.getIndexInfo(indexId);
    // Automatic indexing is disabled before the polling task is removed; startUpdateIndexTask
    // turns it back on when it schedules a new polling task.
    indexInfo.setDisableAutomaticIndexing(true);
    webhelpIndexesInfoService.saveIndexInfo(indexInfo);
    // Clear the scheduling polling task
    String htmlTaskId = getHtmlTaskId(indexId);
    schedulingService.removePollingTask(htmlTaskId);
    log.debug("Cancel scheduling task for {}", htmlTaskId);

    // Terminate the indexing task if it is scheduled or in progress.
    try {
      indexingExecutorService.terminateTask(htmlTaskId, true);
    } catch (IOException e) {
      throw new CannotTerminateIndexingTaskException();
    }
  }

  /**
   * Puts the indexes whose state is "in_progress" into "terminated" state. This method should
   * be called when the server side application starts.
   */
  public void updateInterruptedIndexingTasksStatus() {
    Iterable<WebhelpIndex> allWebhelpIndexes = getAllWebhelpIndexes();
    for (WebhelpIndex index : allWebhelpIndexes) {
      // Only IN_PROGRESS indexes are moved to TERMINATED; SCHEDULED ones keep their status.
      if (IndexingStatus.IN_PROGRESS.equals(index.getStatus())) {
        webhelpIndexesRepository.setIndexingStatus(index.getId(),
            IndexingStatus.TERMINATED);
      }
    }
  }

  /**
   * Gets the facets and values as JSON string.
   * 
   * @param indexId The index ID.
   * 
   * @return a string containing the facets values as JSON.
   * 
   * @throws FacetsConfigurationFileNotFoundException
   *           when the facets configuration file was not
   *           found in index directory.
   * @throws TaxonomyIndexNotFoundException
   *           when the taxonomy index was not found in the taxonomy index directory.
   */
  public String getFacets(@NotEmpty @NotBlank Long indexId)
      throws FacetsConfigurationFileNotFoundException, TaxonomyIndexNotFoundException {
    File indexRootDir = new File(appProperties.getWebhelpIndexesRootLocation(), indexId.toString());
    File indexDir = new File(indexRootDir, INDEX_DEFAULT_DIR);
    File taxonomyDir = new File(indexDir, TAXONOMY_DEFAULT_DIR);

    return FacetsConfigUtils.getFacetsAndValues(taxonomyDir);
  }

  /**
   * Retrieves the semantic search options from the configuration server when semantic search is
   * enabled and a token is given; otherwise returns options with semantic search disabled.
   */
  public SemanticSearchOptions getOpenAICredentials(String semanticSearchToken, boolean isSemanticSearchEnabled) throws RestClientException {
    SemanticSearchOptions semanticSearchOptions = null;
    // Credentials are fetched only when semantic search is enabled and a token is present; in
    // every other case disabled options are returned.
    if (isSemanticSearchEnabled && semanticSearchToken != null) {
      try {
      
        String absoluteUrl = URLUtil.makeAbsolute(appProperties.getSemanticSearchConfigurationServerUrl(), OPEN_AI_CREDENTIALS_ENDPOINT);
        // The token is appended as one extra path segment and encoded, e.g. a token "abc" gives
        // <server>/api/open-ai/credentials/abc.
        String urlTemplate = UriComponentsBuilder.fromHttpUrl(absoluteUrl).path("/" + semanticSearchToken).encode().toUriString();
        ResponseEntity<SemanticSearchOptions> openAICredentials = restTemplate.getForEntity(urlTemplate,
            SemanticSearchOptions.class);
        semanticSearchOptions = openAICredentials.getBody();
        if (semanticSearchOptions != null) {
          semanticSearchOptions.setSemanticSearchEnabled(isSemanticSearchEnabled);
        }
      } catch (RestClientException e) {
        log.error("Semantic search credentials could not be retrieved", e);
        throw e;
      }
    }
    // This fallback also covers a response with an empty body, so the returned options are never
    // null.
    if (semanticSearchOptions == null) {
      semanticSearchOptions = new SemanticSearchOptions();
      semanticSearchOptions.setSemanticSearchEnabled(false);
    }
    // The similarity threshold always comes from the application properties, even when the server
    // returned options.
    semanticSearchOptions.setSemanticSearchSimilarityThreshold(appProperties.getSemanticSearchSimilarityThreshold());
    return semanticSearchOptions;
  }
  
  /**
   * Returns the index log file as byte array.
   * @param id The index id.
   * @return A byte array represented the index log file.
   */
  public ByteArrayResource downloadIndexLog(Long id) {
    WebhelpIndex index = webhelpIndexesRepository.findById(id).orElseThrow(() -> new IndexNotFoundApiException(id));
    IndexerTaskData indexerTaskData = new IndexerTaskData(null, index, appProperties.getWebhelpIndexesRootLocation());
    File logDir = indexerTaskData.getIndexingLogsDirectory();
    // The zip is written inside the log directory itself, and only files named logFile.txt are put
    // into it.
    File zipFile = new File(logDir, "log.zip");

    return getZipFileBytes(logDir, zipFile, f -> f.getName().equals("logFile.txt"));
  }

  /**
   * Updates the the semantic search options.
   * 
   * @param id                       The index id.
   * @param isSemanticSearchEnabled  <code>true</code> if semantic search is enabled.
   * @param semanticSearchToken      The semantic search token to be set.
   */
  public void updateSemanticSearchOptions(Long id, boolean isSemanticSearchEnabled, String semanticSearchToken) {
    Optional<WebhelpIndex> findById = webhelpIndexesRepository.findById(id);
    if (findById.isPresent()) {
      WebhelpIndex index = findById.get();
      Long indexId = index.getId();
      WebhelpIndexInfo indexInfo = webhelpIndexesInfoService.getIndexInfo(indexId);
      boolean initialIsSemanticSearchEnabled = indexInfo.isSemanticSearchEnabled();
      indexInfo.setSemanticSearchOptions(isSemanticSearchEnabled, semanticSearchToken);
      
      indexInfo = webhelpIndexesInfoService.saveIndexInfo(indexInfo);
      
      // A reindex runs when the token is removed while semantic search was on before, or when a
      // token is given and semantic search is on; other changes are only saved.
      if ((semanticSearchToken == null && initialIsSemanticSearchEnabled) ||
          (semanticSearchToken != null && isSemanticSearchEnabled)) {
        try {
          log.debug("Refresh for index {}", indexId);
          this.startUpdateIndexTask(indexInfo, IndexTriggerOperation.AUTOMATIC_OPENAI);
        } catch (IOException e) {
          if (log.isErrorEnabled()) {
            log.error("Could not terminate running task for index with id={}.", id);
          }
        }
      }
    } else {
      if (log.isErrorEnabled()) {
        log.error("Could not find index with id={}.", id);
      }
    }
  }
  
  /**
   * Creates a zip file containing the objects from the given directory which respects the provided
   * <code>FileFilter</code>. 
   * 
   * @param folderToZip The folder to be zipped.
   * @param zipFile     The zip file location.
   * @param fileFilter  The file filter used to select files to add to the zip file.
   * 
   * @return The created zip file as byte array.
   */
  private ByteArrayResource getZipFileBytes(File folderToZip, File zipFile, FileFilter fileFilter) {
    try {
      ZipUtil.zip(zipFile, folderToZip, fileFilter, true, false);
    } catch (Exception e) {
      throw new DownloadResultException(ApiExceptionMessage.FAILED_TO_ZIP_RESULT, e);
    }
    // The whole zip is read into memory, so the response size equals the zip file size.
    try (InputStream is = Files.newInputStream(zipFile.toPath())) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];

      int nRead;
      while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, nRead);
      }

      outputStream.flush();
      outputStream.close();

      byte[] bytes = outputStream.toByteArray();

      return new ByteArrayResource(bytes);
    } catch (IOException e) {
      throw new DownloadResultException(ApiExceptionMessage.FAILED_TO_READ_ZIP_FILE, e);
    }
  }


  /**
   * Get the extensions to content type map.
   * 
   * @return The resulting map.
   */
  public static HashMap<String, String> getExtensionsToContentTypeMap() {
    return extensionsToContentTypeMap;
  }


}
