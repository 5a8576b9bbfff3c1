package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.entities.ContentFusionFile;
import com.valtevik.text.search.service.api.entities.Index;
import com.valtevik.text.search.service.api.entities.IndexInfo;
import com.valtevik.text.search.service.api.error.ApiExceptionMessage;
import com.valtevik.text.search.service.api.error.CannotTerminateIndexingTaskException;
import com.valtevik.text.search.service.api.error.DuplicateIndexApiException;
import com.valtevik.text.search.service.api.error.IndexInProgressException;
import com.valtevik.text.search.service.api.error.IndexNotFoundApiException;
import com.valtevik.text.search.service.api.error.IndexReadyOrFailedException;
import com.valtevik.text.search.service.api.error.IndexerApiException;
import com.valtevik.text.search.service.api.repositories.IndexesInfoRepository;
import com.valtevik.text.search.service.api.repositories.IndexesRepository;
import com.valtevik.text.search.service.indexer.CreateIndexTask;
import com.valtevik.text.search.service.indexer.IndexerEngineProvider;
import com.valtevik.text.search.service.indexer.IndexerTaskData;
import com.valtevik.text.search.service.indexer.IndexingContstants;
import com.valtevik.text.search.service.indexer.IndexingStatus;
import com.valtevik.text.search.service.indexer.IndexingStatusResponse;
import com.valtevik.text.search.service.indexer.UpdateIndexTask;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.lucene.queryparser.classic.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import ro.sync.basic.util.URLUtil;
import ro.sync.textsearch.IndexerEngine;
import ro.sync.textsearch.IndexerEngineAuthorized;
import ro.sync.textsearch.IndexingOptions;
import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchResult;

/**
 * Indexes service. Manage indexing operations.
 */
@Service
public class IndexesService extends IndexingBase {
  
  /**
   * Logging
   */
  private static final Logger log = LoggerFactory.getLogger(IndexesService.class);
  
  /**
   * Rest template.
   */
  @Autowired
  private RestTemplate restTemplate;

  /**
   * Indexes repository.
   */
  @Autowired
  private IndexesRepository indexesRepository;

  /**
   * Indexes info repository.
   */
  @Autowired
  private IndexesInfoRepository indexesInfoRepository;
  
  /**
   * Manage executor services. 
   */
  @Autowired
  private IndexingExecutorService indexingExecutorService;
  
  /**
   * Start the index operation. This will start an asynch operation which will compute and store index information.
   * 
   * @param token Review token.
   * @param indexingOptions Indexing options.
   * @return The index id. When the index information is computed will be available in
   * {@link #getIndexStatus(Long)}. Polling will be necessary.
   * @throws IOException In case of error occurred with processing indexing options.
   */
  public synchronized Long initIndexing(String token, IndexingOptions indexingOptions) throws IOException{
    log.info("Init indexing operation");

    // Only one index may exist per token. Because the method is synchronized, two concurrent calls
    // on this bean cannot both pass this check before the entity is saved.
    Optional<Index> indexOptional = indexesRepository.findByToken(token);
    if (indexOptional.isPresent()) {
      throw new DuplicateIndexApiException(ApiExceptionMessage.DUPLICATE_INDEX_ID);
    }
    List<URL> files = null;
    try {
      
      CompletableFuture<ContentFusionFile[]> resourceURIs = getResourceURIs(token);
     // Waits at most 30 seconds for the file list. A timeout, an interruption or a failure inside
     // the future all end up as the same BAD_REQUEST response below.
     ContentFusionFile[] response = resourceURIs.get(30, TimeUnit.SECONDS);
     
     log.debug("Response from CF with relative paths - {}", Arrays.toString(response));
     
     files = formatResourcesURL(
         token, 
         Arrays.asList(response)
           .stream()
           .map(file -> file.getRelativePath())
           .collect(Collectors.toList())
     );
     
     log.debug("Computed files {}", files);
      
    } catch (HttpClientErrorException e) {
      
      log.debug("Error occured when indexing {}. ", e.getMessage(), e);
      // A client error from the remote server keeps its own HTTP status in the API exception.
      throw new IndexerApiException(e.getMessage(), e.getStatusCode());
    } catch (InterruptedException | ExecutionException | TimeoutException e1) {
      
      log.debug("Error occured when indexing {}. ", e1.getMessage(), e1);
      throw new IndexerApiException("Requested documents were not returned, timeout occured.", HttpStatus.BAD_REQUEST);
    }

    // The entity is saved first because its generated id is needed for the index info row and the
    // task id.
    Index index = createIndexEntity(token);
    Long indexId = index.getId();

    // The options are persisted so that refreshIndex and search can rebuild them later.
    // refreshIndex also compares the stored options with new ones.
    saveIndexInfo(indexingOptions, index);

    String indexesRootLocation = appProperties.getDitaIndexesRootLocation();
    IndexerTaskData indexerTaskData = new IndexerTaskData(
        indexingOptions,
        index, 
        indexesRootLocation
    );

    CreateIndexTask indexerTask = new CreateIndexTask(
        indexesRepository,
        files,
        indexerTaskData,
        appProperties.getDocumentsStorageServiceAccountUsername(),
        appProperties.getDocumentStorageServiceAccountPassword()
    );

    // The id is formatted through MessageFormat, so id 7 gives "dita_7". A large id such as 1234
    // gets locale grouping, for example "dita_1,234".
    String ditaTaskId = getDitaTaskId(indexId);
    indexingExecutorService.start(ditaTaskId, indexerTask);

    return indexId;
  }

  /** 
   * Using the CFS URL, contact the reviewer resource '{resourceId}/files' endpoint to retrieve the resource URI file list.
   * 
   * @param token String resourceId.  
   * @return Returns a CompletableFuture containing responseBody of CompletableFuture array of ContentFusionFile elements. 
   * 
   * @throws InterruptedException.
   * @throws HttpClientErrorException.
   */
  @Async
  public CompletableFuture<ContentFusionFile[]> getResourceURIs(String token) throws InterruptedException, HttpClientErrorException {

    HttpHeaders headers = new HttpHeaders();
    headers.setBasicAuth(appProperties.getReviewerServiceAccountUsername(), appProperties.getReviewerServiceAccountPassword());

    HttpEntity<String> request = new HttpEntity<> (headers);

    String absoluteUrl = URLUtil.makeAbsolute(
        appProperties.getContentFusionServerUrl(), 
        appProperties.getContentFusionReviewerResourceApiPath() 
    );
    
    String urlTemplate = UriComponentsBuilder.fromHttpUrl(absoluteUrl)
        .path("/"+token)
        .path("/files")
        .encode().toUriString();

    ResponseEntity<ContentFusionFile[]> taskDetails =
              this.restTemplate.exchange(
                urlTemplate, 
                HttpMethod.GET, 
                request, 
                ContentFusionFile[].class
              );

    return CompletableFuture.completedFuture(taskDetails.getBody());
  }

  /**
   * Save index info.
   * 
   * @param indexingOptions The index info to save. 
   * @param index The index entity.
   */
  @Transactional
  private void saveIndexInfo(IndexingOptions indexingOptions, Index index) {
    // An existing info row for this index is reused and overwritten, so repeated saves never add a
    // second row for one index.
    IndexInfo newIndexInfo = indexesInfoRepository.findByIndexId(index.getId()).orElseGet(IndexInfo::new);
    newIndexInfo.setIndex(index);
    newIndexInfo.setIgnorePatterns(indexingOptions.getIgnorePatterns());
    newIndexInfo.setEncodingForNonXMLFiles(indexingOptions.getEncodingForNonXMLFiles());
    newIndexInfo.setIndexContent(indexingOptions.isIndexingContent());
    newIndexInfo.setIndexRemoteContent(indexingOptions.isIndexingRemoteContent());
    newIndexInfo.setLang(indexingOptions.getLang());
    // Stop words are stored as one comma-joined string, for example ["a","the"] becomes "a,the". A
    // null or empty list clears any earlier stored value. A stop word that contains a
    // comma comes back as two words when split in getIndexingOptions.
    if(indexingOptions.getStopWords() != null && !indexingOptions.getStopWords().isEmpty()) {
      newIndexInfo.setStopWords(indexingOptions.getStopWords().stream().collect(Collectors.joining(",")));
    } else {
      newIndexInfo.setStopWords(null);
    }
    newIndexInfo.setXmlAware(indexingOptions.isXmlAware());
    newIndexInfo.setXmlAwareContentSizeLimit(indexingOptions.getXmlAwareContentSizeLimit());
    indexesInfoRepository.save(newIndexInfo);
  }

  /**
   * Creates a new index entity with the given token and sets its status to SCHEDULED.
   *
   * @param token The token representing the index.
   * @return The created Index entity.
   */
  private Index createIndexEntity(String token) {
    log.info("Start create index for token {}", token);
    Index newIndex = new Index();
    newIndex.setToken(token);
    newIndex.setStatus(IndexingStatus.SCHEDULED);

    return indexesRepository.save(newIndex);
  }

  /**
   * Search query.
   * 
   * @param id Index id.
   * @param searchQuery The query
   * @param searchOptions Search options
   * @return The search result.
   * @throws IOException In case of error.
   * @throws ParseException Invalid query or query execution caused an error.
   */
  public SearchResult search(Long id, String searchQuery, SearchOptions searchOptions) throws IOException, ParseException {
    validateSearchQuery(searchQuery);

    Index index = getIndexById(id);

    Optional<IndexInfo> indexInfoOpt = indexesInfoRepository.findByIndexId(id);
    IndexInfo indexInfo = indexInfoOpt.orElseThrow(() -> new IndexNotFoundApiException(id));
    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);

    // Only the index directory is needed for searching, so no indexing options are passed here.
    IndexerTaskData data = new IndexerTaskData(null, index, appProperties.getDitaIndexesRootLocation());
    IndexerEngine indexerEngine = IndexerEngineProvider.getIndexerEngine(data.getIndexingFilesDirectory(), indexingOptions);
    SearchResult search;
    try {
      search = indexerEngine.search(searchQuery, searchOptions);
    } catch (ParseException e) {
      
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      e.printStackTrace(pw);
      String stackTrace = sw.getBuffer().toString();
      // The message text is removed from the logged trace, so only the stack frames remain.
      stackTrace = stackTrace.replace(e.getMessage(), "");
      log.debug("Invalid search query. Encountered error: {}", stackTrace);

      // If the query is invalid we return an empty search result.
      search = EMPTY_SEARCH_RESULT;
    }
    return search;
  }

  /**
   * Gets the indexing options for a given index ID.
   *
   * @param indexId the ID of the index to get indexing options for.
   * @return the IndexingOptions object corresponding to the given indexId.
   */
  public IndexingOptions getIndexingOptionsForIndexId(Long indexId) {
    Optional<IndexInfo> indexInfoOpt = indexesInfoRepository.findByIndexId(indexId);
    IndexInfo indexInfo = indexInfoOpt.orElseThrow(() -> new IndexNotFoundApiException(indexId));
    return getIndexingOptions(indexInfo);
  }
  
  /**
   * Use this method to refresh the index.
   * 
   * @param token Token
   * @param modifiedFilePaths The modified resources.
   * @param deletedFilePaths Deletes resources.
   * @param indexingOptions The indexing options to use.
   * @throws IOException 
   */
  public void refreshIndex(String token, List<String> modifiedFilePaths, List<String> deletedFilePaths,
          IndexingOptions indexingOptions) throws IOException {
    log.debug("Start to refresh index");
    Optional<Index> findById = indexesRepository.findByToken(token);
    Index index = findById.orElseThrow(() -> new IndexNotFoundApiException(token));
    List<URL> modifiedFiles = formatResourcesURL(token, modifiedFilePaths);
    List<URL> deletedFiles = formatResourcesURL(token, deletedFilePaths);
    // A path that is both modified and deleted is treated only as deleted. Entries are matched
    // with URL.equals.
    modifiedFiles.removeAll(deletedFiles);

    Optional<IndexInfo> indexInfoOpt = indexesInfoRepository.findByIndexId(index.getId());
    IndexInfo indexInfo = indexInfoOpt.orElseThrow(() -> new IndexNotFoundApiException(token));
    IndexingOptions currentIndexingOptions = getIndexingOptions(indexInfo);

    // When the options differ, the whole resource list from the server replaces the modified list,
    // and then the options are saved. The deleted list is kept as computed above.
    if (!indexingOptions.equals(currentIndexingOptions)) {
      /* refresh the index with new options metadata */
      try {
      
        CompletableFuture<ContentFusionFile[]> resourceURIs = getResourceURIs(token);
      
        // wait at most 30 seconds for the resource file list.
        ContentFusionFile[] response = resourceURIs.get(30, TimeUnit.SECONDS);
        log.debug("Response from CF with relative paths - {}", Arrays.toString(response));
        
        modifiedFiles = formatResourcesURL(
                                      token,
                                      Arrays.asList(response)
                                      .stream()
                                      .map(file -> file.getRelativePath())
                                      .collect(Collectors.toList())
        );
        
      } catch (HttpClientErrorException e) {
      
        throw new IndexerApiException(e.getMessage(), e.getStatusCode());
      } catch (InterruptedException | ExecutionException | TimeoutException e1) {

        throw new IndexerApiException("Requested documents were not returned, timeout occured.", HttpStatus.BAD_REQUEST);
      }
      saveIndexInfo(indexingOptions, index);
    }
    // The status is set to SCHEDULED only once the fetch above has succeeded, so a failed fetch
    // leaves the index as it was.
    indexesRepository.setIndexingStatus(index.getId(), IndexingStatus.SCHEDULED);
    // The caller's options are used, whether or not they changed.
    startRefreshTask(index, modifiedFiles, deletedFiles, indexingOptions);
  }

  /**
   * Reindexes all resources of an index.
   *
   * @param indexId the ID of the index to reindex all resources for.
   */
  public void reindexAllResources(Long indexId) throws IOException {
    log.debug("Start to reindex all resources.");
    Index index = indexesRepository.findById(indexId).orElseThrow(() -> new IndexNotFoundApiException(indexId));

    // A full reindex is refused while indexing runs. refreshIndex has no such check: it replaces
    // a running update task, and waits for a running create task.
    if(index.getStatus() == IndexingStatus.IN_PROGRESS) {
      throw new IndexInProgressException();
    }

    Optional<IndexInfo> indexInfoOpt = indexesInfoRepository.findByIndexId(index.getId());
    IndexInfo indexInfo = indexInfoOpt.orElseThrow(() -> new IndexNotFoundApiException(index.getToken()));
    IndexingOptions currentIndexingOptions = getIndexingOptions(indexInfo);
    
    List<URL> modifiedFiles;
    try {

      CompletableFuture<ContentFusionFile[]> resourceURIs = getResourceURIs(index.getToken());

      // wait at most 30 seconds for the resource file list.
      ContentFusionFile[] response = resourceURIs.get(30, TimeUnit.SECONDS);
      log.debug("Reindex all resources - response from content fusion server with relative paths - {}", Arrays.toString(response));
      modifiedFiles = formatResourcesURL(
          index.getToken(), 
          Arrays.asList(response)
            .stream()
            .map(file -> file.getRelativePath())
            .collect(Collectors.toList())
      );

    } catch (HttpClientErrorException e) {
      throw new IndexerApiException(e.getMessage(), e.getStatusCode());
    } catch (InterruptedException | ExecutionException | TimeoutException e1) {
      log.debug("Reindexing all resources ended with exception: {}", e1.getMessage());
      throw new IndexerApiException("Requested documents were not returned, timeout occured.", HttpStatus.BAD_REQUEST);
    }

    // The status is set to SCHEDULED only once the fetch above has succeeded.
    indexesRepository.setIndexingStatus(index.getId(), IndexingStatus.SCHEDULED);
    // No deletions are passed. The options stored for the index are reused unchanged.
    startRefreshTask(index, modifiedFiles, null, currentIndexingOptions);
  }

  /**
   * Formats the given list of relative file paths to a list of file URLs, using the configured
   * documents storage resource URL pattern with the token and each path.
   * Paths that do not give a valid URL are logged and skipped.
   *
   * @param token     the ID of the token to which the files belong to.
   * @param relativeFilePaths the list of relative file paths to be formatted.
   * @return the list of file URLs.
   */
  private List<URL> formatResourcesURL(String token, List<String> relativeFilePaths) {
    List<URL> fileUrls = new ArrayList<>();
    for (String path : relativeFilePaths) {
      try {
        // Argument {0} of the configured pattern is the token and {1} is the relative path.
        String format = MessageFormat.format(appProperties.getContentFusionDocumentsStorageResourceUrlPattern(), token, path);
        fileUrls.add(URLUtil.correct(new URL(format)));
      } catch (MalformedURLException e) {
        // Invalid paths are skipped, so the result may be shorter than the input. An empty input
        // gives an empty list.
        log.error("Could not create URL for : {} because {}.", path, e.getMessage());
      }
    }

    return fileUrls;
  }

  /**
   * Starts the refresh task for the given index.
   *
   * @param index the index to start the refresh task for.
   * @param modifiedResources the list of modified resources.
   * @param deletedResources the list of deleted resources.
   * @param options the indexing options to use for the refresh task.
   * @throws IOException if an I/O error occurs while starting the task.
   */
  private void startRefreshTask(Index index, List<URL> modifiedResources, List<URL> deletedResources,
          IndexingOptions options) throws IOException {
    String indexesRootLocation = appProperties.getDitaIndexesRootLocation();
    IndexerTaskData indexerTaskData = new IndexerTaskData(options, index, indexesRootLocation);
    UpdateIndexTask updateIndexTask = new UpdateIndexTask(indexesRepository,
        modifiedResources,
        deletedResources,
        indexerTaskData,
        appProperties.getDocumentsStorageServiceAccountUsername(),
        appProperties.getDocumentStorageServiceAccountPassword()
    );

    Long id = index.getId();
    String ditaTaskId = getDitaTaskId(id);
    // Any previous task for this id is dropped from tracking before the new one starts. With force
    // false, a running CreateIndexTask is not cancelled: the update starts once it has finished.
    indexingExecutorService.terminateTask(ditaTaskId, false);
    indexingExecutorService.start(ditaTaskId, updateIndexTask);
  }

  /**
   * Delete index info and from db and from storage. Stop running index tasks.
   *
   * @param id Index ID.
   */
  @Transactional
  public void deleteIndex(Long id) throws IOException {
    Optional<Index> findById = this.indexesRepository.findById(id);
    Index index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));
    
    // The info row is deleted before the index it refers to.
    this.indexesInfoRepository.deleteByIndexId(id);
    indexesRepository.delete(index);
    
    String ditaTaskId = getDitaTaskId(id);
    // force is true, so even a CreateIndexTask in progress is cancelled.
    indexingExecutorService.terminateTask(ditaTaskId, true);
    
    IndexerTaskData data = new IndexerTaskData(null, index, appProperties.getDitaIndexesRootLocation());
    
    // Files are removed only after the database rows are gone. An I/O failure here propagates as
    // IOException.
    deleteWorkspaceDirectoryByIndexId(data);
  }

  /**
   * Get specific index status.
   *
   * @param id Index ID.
   * @return The Index status.
   */
  public IndexingStatusResponse getIndexStatus(Long id) {
    Optional<Index> findById = indexesRepository.findById(id);
    Index index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));
    return new IndexingStatusResponse(index.getStatus());
  }

  /**
   * Get index id by token.
   *
   * @param token The token of the index.
   * @return The Index id.
   */
  public Long getIndexIdByToken(String token) {
    Optional<Index> indexOptional = indexesRepository.findByToken(token);
    Index index = indexOptional.orElseThrow(() -> new IndexNotFoundApiException(token));
    return index.getId();
  }

  /**
   * Terminate Dita indexing task and update index status.
   * @param id Index ID.
   */
  public void terminateIndexTask(Long id) {
    Optional<Index> findById= indexesRepository.findById(id);
    Index index = findById.orElseThrow(() -> new IndexNotFoundApiException(id));
    Long indexId = index.getId();
    // Only READY and FAILED are rejected. Any other status, including TERMINATED, goes on to
    // cancellation.
    boolean ready = IndexingStatus.READY.equals(index.getStatus());
    boolean failed = IndexingStatus.FAILED.equals(index.getStatus());
    if (ready || failed) {
      throw new IndexReadyOrFailedException(index.getStatus().toString());
    } else {
      try {
        String ditaTaskId = getDitaTaskId(indexId);
        indexingExecutorService.terminateTask(ditaTaskId, true);
        
        // The status is written only after cancellation returns. If terminateTask throws, the
        // stored status is left as it was.
        indexesRepository.setIndexingStatus(indexId, IndexingStatus.TERMINATED);
      } catch (IOException e) {
        throw new CannotTerminateIndexingTaskException();
      }
    }
  }

  /**
   * Gets the index with the specified id.
   *
   * @param indexId The id of the index to retrieve.
   * @return The index with the specified id.
   */
  public Index getIndexById(Long indexId) {
    Optional<Index> findById = indexesRepository.findById(indexId);
    Index index = findById.orElseThrow(() -> new IndexNotFoundApiException(indexId));
    // Callers such as search cannot use an index while it is being built.
    if (IndexingStatus.IN_PROGRESS.equals(index.getStatus())) {
      throw new IndexInProgressException();
    }
    return index;
  }

  /**
   * Gets all the reviewer authors for the specified indexId.
   *
   * @param indexId The id of the index for which to retrieve the reviewer authors.
   * @return An array of strings containing the names of all reviewer authors for the specified indexId.
   * @throws IOException If an I/O error occurs.
   * @throws IndexNotFoundApiException If the specified indexId does not exist.
   */
  public String[] getAllReviewAuthorsByIndexId(Long indexId) throws IOException {
    if (!indexesRepository.existsById(indexId)) {
      throw new IndexNotFoundApiException(indexId);
    }
    Optional<IndexInfo> indexInfoOpt = indexesInfoRepository.findByIndexId(indexId);
    IndexInfo indexInfo = indexInfoOpt.orElseThrow(() -> new IndexNotFoundApiException(indexId));
    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);
    
    String indexesRootLocation = appProperties.getDitaIndexesRootLocation();
    // The index files live under root/id/index. For example, root "/data" and id 5 give
    // /data/5/index.
    File filesDir =  Paths.get(indexesRootLocation, indexId.toString(), IndexingContstants.INDEXING_FILES_DIRECTORY).toFile();
    IndexerEngineAuthorized indexerEngine = IndexerEngineProvider.getAuthorizedIndexerEngine(filesDir, 
        indexingOptions, 
        appProperties.getDocumentsStorageServiceAccountUsername(),
        appProperties.getDocumentStorageServiceAccountPassword());

    return indexerEngine.getAllReviewAuthorNamesWithCasePreserved();
  }

  /**
   * Constructs an IndexingOptions object using the information provided in the given IndexInfo object.
   *
   * @param indexInfo The IndexInfo object containing information to construct the IndexingOptions object.
   * @return An IndexingOptions object constructed using the information provided in the given IndexInfo object.
   */
  private IndexingOptions getIndexingOptions(IndexInfo indexInfo) {
    // The fifth argument is always null and the ninth always true. Stop words are split back from
    // the comma-joined string, and a null stored value stays null.
    return new IndexingOptions(
        indexInfo.getLang(),
        indexInfo.isIndexContent(),
        indexInfo.isIndexRemoteContent(),
        indexInfo.getIgnorePatterns(),
        null,
        indexInfo.isXmlAware(),
        indexInfo.getEncodingForNonXMLFiles(),
        indexInfo.getXmlAwareContentSizeLimit(),
        true,
        indexInfo.getStopWords() != null ? Arrays.asList(indexInfo.getStopWords().split(",")) : null
      );
  }

}
