package com.valtevik.text.search.service.indexer.webhelp;

import com.valtevik.text.search.service.ai.converter.HtmlToMarkdownConverter;
import com.valtevik.text.search.service.ai.openai.OpenAIClient;
import com.valtevik.text.search.service.ai.openai.OpenAIEmbeddingProvider;
import com.valtevik.text.search.service.ai.openai.SemanticSearchOptions;
import com.valtevik.text.search.service.api.configurations.AppProperties;
import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;
import com.valtevik.text.search.service.api.error.IndexNotFoundApiException;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;
import com.valtevik.text.search.service.api.services.ISchedulingService;
import com.valtevik.text.search.service.api.services.IndexingExecutorService;
import com.valtevik.text.search.service.api.services.WebHelpIndexesService;
import com.valtevik.text.search.service.api.services.WebhelpIndexInformationService;
import com.valtevik.text.search.service.indexer.IndexerTaskData;
import com.valtevik.text.search.service.indexer.IndexingStatus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ro.sync.textsearch.Compatibility;
import ro.sync.textsearch.IndexingOptions;
import ro.sync.textsearch.webhelp.converter.IContentConverter;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;

/**
 * Polling task for Webhelp URLs.
 */
public class WebhelpPollingTask implements Runnable {
  /**
   * Logger for debug.
   */
  private static final Logger log = LoggerFactory.getLogger(WebhelpPollingTask.class);
  /**
   * The URL of the Webhelp to poll.
   */
  private URL baseURL;
  /**
   * The ID of the index to poll.
   */
  private Long indexId;
  
  /**
   * HTTP connections manager.
   */
  private RestTemplate restTemplate;
  /**
   * Index information Service.
   */
  private WebhelpIndexInformationService whIndexInfoService;
  /**
   * Indexing executor service.
   */
  private IndexingExecutorService indexingExecutorService;
  /**
   * For accessing the webhelp indexes permanent storage.
   */
  private WebHelpIndexesService webhelpIndexesService;
  /**
   * Application properties.
   */
  private AppProperties appProperties;
  /**
   * Indexes Repository.
   */
  private WebhelpIndexesRepository webhelpIndexesRepository;
  /**
   * Task scheduling service.
   */
  private ISchedulingService schedulingService;
  /**
   * Converter from HTML to Markdown.
   */
  private IContentConverter contentConverter;
  /**
   * Client for generating embeddings using OpenAI.
   */
  private OpenAIClient openAIClient;
  
  /**
   * Constructor.
   * 
   * @param indexLocation The index location.
   * @param indexId The ID of the index.
   */
  public WebhelpPollingTask(URL indexLocation, Long indexId, RestTemplate restTemplate,
                            WebhelpIndexInformationService whIndexInfoService,
                            IndexingExecutorService indexingExecutorService, WebHelpIndexesService webhelpIndexesService,
                            AppProperties appProperties,
                            WebhelpIndexesRepository webhelpIndexesRepository,
                            ISchedulingService schedulingService,
                            OpenAIClient openAIClient) {
    this.baseURL = indexLocation;
    this.indexId = indexId;
    this.restTemplate = restTemplate;
    this.whIndexInfoService = whIndexInfoService;
    this.indexingExecutorService = indexingExecutorService;
    this.webhelpIndexesService = webhelpIndexesService;
    this.appProperties = appProperties;
    this.webhelpIndexesRepository = webhelpIndexesRepository;
    this.schedulingService= schedulingService;
    this.openAIClient = openAIClient;
    
    // The converter is created per task instance and handed to every indexing task this poll
    // starts.
    this.contentConverter = new HtmlToMarkdownConverter();
  }

  @Override
  public void run() {
    // Each run reloads the index info, so settings changed between polls take effect on the next
    // run.
    log.debug("Start polling for {}", indexId);
    WebhelpIndexInfo indexInfo = null;
    try {
      indexInfo = whIndexInfoService.getIndexInfo(indexId);
      
      IEmbeddingProvider embeddingProvider = null;
      // The stored flag is kept apart from the local decision so a failed credential fetch can
      // skip indexing instead of indexing without embeddings.
      boolean semanticSearchEnabled = indexInfo.isSemanticSearchEnabled();
      boolean shouldIndexWithSemanticSearch = semanticSearchEnabled;
      
      if(shouldIndexWithSemanticSearch) {
        try {
          SemanticSearchOptions semanticSearchOptions = webhelpIndexesService.getOpenAICredentials(
              indexInfo.getSemanticSearchToken(), semanticSearchEnabled);
          embeddingProvider = new OpenAIEmbeddingProvider(openAIClient, semanticSearchOptions);
        } catch (RestClientException e) {
          // The credentials could not be obtained from the semantic search server.
          // The next polling will try again.
          shouldIndexWithSemanticSearch = false;
          log.error("Semantic search is enabled, but no credentials could be obtained from the semantic search server for index {}", indexId);
        }
      }
      
      // Indexing should not occur if semantic search is enabled 
      // and the connection to the server could not be established.
      if (!semanticSearchEnabled || shouldIndexWithSemanticSearch) {
        // The sitemap is checked with a HEAD request only; a network failure there reports "not
        // modified" rather than throwing.
        URL siteMapURL = WebhelpSitemapProvider.getSiteMapURL(baseURL);
        boolean wasResourceModified = WebhelpSitemapProvider.fetchAndUpdateSitemapInfo(
            indexInfo, siteMapURL, restTemplate);
        
        // The trigger will always be "automatic documentation" because the indexing is done periodically.
        IndexTriggerOperation trigger = IndexTriggerOperation.AUTOMATIC_DOCUMENTAION;
        
        log.debug("Resource was modified {}", wasResourceModified);
        // An index built by an incompatible engine is rebuilt even when the sitemap did not
        // change.
        if (wasResourceModified || !isIndexCompatibleWithIndexingEngine(indexInfo)) {
          // Save the fetched sitemap information
          whIndexInfoService.saveIndexInfo(indexInfo);
          
          // The same task ID is used to check status, terminate, start and remove polling, so all
          // of them address one indexing job per index.
          String htmlTaskId = webhelpIndexesService.getHtmlTaskId(indexId);
          log.info(" -- Task {} status: {}", htmlTaskId, indexingExecutorService.getTaskStatus(htmlTaskId));
          // An already scheduled task is left alone to avoid queueing a second rebuild for the
          // same index.
          boolean isTaskScheduled = indexingExecutorService.getTaskStatus(htmlTaskId) == IndexingStatus.SCHEDULED;
          log.debug("is task {} already scheduled ? {} " , htmlTaskId, isTaskScheduled);
          
          if(!isTaskScheduled) {
            try {
              // Any running or finished task under this ID is terminated first so the new task can
              // start under the same ID; a failure here is logged and the new task still starts.
              indexingExecutorService.terminateTask(htmlTaskId, true);
            } catch (IOException e) {
              log.debug("The task {} could not be terminated because {}.", htmlTaskId, e);
            }
            
            WebhelpIndexTask indexTask = createIndexingTask(indexInfo, embeddingProvider, trigger);
            log.debug("Start new indexing task for {}.", htmlTaskId);
            indexingExecutorService.start(htmlTaskId, indexTask);
          }
        }
      }
    } catch (RestClientException | IOException e) {
      log.debug("Error retrieving index information for {}, resource URL {}. Error: {} ", indexId, baseURL, e);
      // Index info is null when loading it failed, so there is no entity to mark as FAILED.
      if(indexInfo != null) {
        WebhelpIndex index = indexInfo.getIndex();
        index.setStatus(IndexingStatus.FAILED);
        webhelpIndexesRepository.save(index);
        log.debug("Set index {} status to FAILED for URL: {}", indexId, baseURL);
      }
    } catch (IndexNotFoundApiException e) {
      // Log and stop the polling task for the inexistent index
      log.debug("Invalid index. Error: {}", e);
      // A deleted index stops its own polling here; otherwise the scheduler would keep running
      // this task and failing.
      schedulingService.removePollingTask(webhelpIndexesService.getHtmlTaskId(indexId));
    }
  }

  /**
   * Checks if the existing index is compatible with the current indexing engine.
   *
   * @param indexInfo Information about the index to be checked for compatibility.
   *
   * @return {@code true} if the index is compatible with the indexing engine, {@code false} otherwise.
   *
   * @throws IOException If an I/O error occurs while accessing the index directory.
   */
  private boolean isIndexCompatibleWithIndexingEngine(WebhelpIndexInfo indexInfo) throws IOException {
    // The index files are expected under <root>/<indexId>/index.
    File indexDir = new IndexerTaskData(null, indexInfo.getIndex(), appProperties.getWebhelpIndexesRootLocation())
        .getIndexingFilesDirectory();
    Compatibility compatibility = new Compatibility(indexDir);
    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);
    return compatibility.isCompatible(indexingOptions);
  }
  
  /**
   * Creates a webhelp indexing task.
   * 
   * @param indexInfo The information about the index.
   * @param embeddingProvider The embedding provider for semantic search.
   * @param trigger The operation that triggered the indexing.
   * 
   * @return the created task.
   * 
   * @throws IOException Problems creating the indexing result.
   */
  private WebhelpIndexTask createIndexingTask(WebhelpIndexInfo indexInfo, IEmbeddingProvider embeddingProvider,
      IndexTriggerOperation trigger)
      throws IOException {
    IndexingOptions indexingOptions = getIndexingOptions(indexInfo);

    // A value of "a,b" gives ["a", "b"]; spaces around commas are kept, and an empty string gives
    // one empty element.
    List<String> ignoredElements = Arrays.asList(indexInfo.getIgnoredElements().split(","));
    String indexesRootLocation = appProperties.getWebhelpIndexesRootLocation();
    
    IndexerTaskData indexerTaskData = new IndexerTaskData(indexingOptions, indexInfo.getIndex(), indexesRootLocation);
    return new WebhelpIndexTask(webhelpIndexesRepository, indexerTaskData,
        ignoredElements, embeddingProvider, contentConverter, trigger);
  }

  private IndexingOptions getIndexingOptions(WebhelpIndexInfo indexInfo) {
    return new IndexingOptions(
        indexInfo.getLang(),
        indexInfo.isIndexContent(),
        indexInfo.isIndexRemoteContent(),
        indexInfo.getIgnorePatterns(),
        WebHelpIndexesService.getExtensionsToContentTypeMap(),
        indexInfo.isXmlAware(),
        indexInfo.getEncodingForNonXMLFiles(),
        indexInfo.getXmlAwareContentSizeLimit(),
        true, 
        indexInfo.getStopWords() != null ? Arrays.asList(indexInfo.getStopWords().split(",")) : null);
  }
}
