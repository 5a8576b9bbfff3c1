package com.valtevik.text.search.service.indexer.webhelp;

import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesRepository;
import com.valtevik.text.search.service.indexer.DefaultResourcesProperties;
import com.valtevik.text.search.service.indexer.DefaultResourcesPropertiesProvider;
import com.valtevik.text.search.service.indexer.IndexerEngineProvider;
import com.valtevik.text.search.service.indexer.IndexerTask;
import com.valtevik.text.search.service.indexer.IndexerTaskData;
import com.valtevik.text.search.service.indexer.IndexingStatus;
import com.valtevik.text.search.service.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.lucene.facet.FacetsConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.IndexerEngine;
import ro.sync.textsearch.props.ResourceProperties;
import ro.sync.textsearch.webhelp.WebHelpIndexerEngine;
import ro.sync.textsearch.webhelp.converter.IContentConverter;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;
import ro.sync.textsearch.webhelp.faceting.FacetsConfigUtils;

/**
 * A task that is responsible for indexing a given Webhelp resource. The task
 * reads the sitemap of the Webhelp resource, indexes its contents into a
 * temporary directory and then replaces the main index with the temporary one.
 */
public class WebhelpIndexTask implements IndexerTask {

  /**
   * Builds the new index in a temporary directory and swaps it in only after indexing succeeds, so
   * a failed or cancelled run leaves the old index in place.
   */
  private static final Logger log = LoggerFactory.getLogger(WebhelpIndexTask.class);

  private static final String TEMP_DIR_PATTERN = "index_temp";
  private static final String TAXONOMY_DIR_PATTERN = "taxonomy";
  private static final String FACETS_JSON_NAME = "search-facets.json";
  private static final String FACETS_JSON_PATH = "oxygen-webhelp/app/facets/" + FACETS_JSON_NAME;
  private static final String LOG_FILE_NAME = "logFile.txt";
  protected WebhelpIndexesRepository indexesRepository;

  private IndexerTaskData indexerTaskData;
  private WebHelpIndexerEngine tempWebHelpIndexerEngine;
  private WebHelpIndexerEngine webHelpIndexerEngine;
  private List<String> ignoredElements;
  private WebhelpSitemapProvider webhelpSitemapProvider;
  private IEmbeddingProvider embeddingProvider;
  private IContentConverter contentConverter;
  private IndexTriggerOperation trigger;
  /**
   * Set by cancel() on another thread and polled by checkInterrupted(); cancellation is
   * cooperative, so it takes effect only at those checks.
   */
  private final AtomicBoolean cancelled = new AtomicBoolean(false);
  /**
   * Completed once per run: normally after indexing, exceptionally on failure, and on every path
   * after cancellation.
   */
  private final CompletableFuture<Void> cleanupFuture = new CompletableFuture<>();

  /**
   * Constructs a new WebHelpIndexTask with the given parameters.
   *
   * @param indexesRepository The repository for accessing and managing indexes.
   * @param indexerTaskData   The data specific to this indexing task.
   * @param ignoredElements   A list of element names to be ignored during indexing.
   * @param embeddingProvider Provider for semantic search embeddings. Can be null if semantic search is disabled.
   * @param contentConverter Converter for the WebHelp content to be indexed.
   * @param trigger What triggered this indexing task (manual, documentation change, OpenAI change).
   */
  public WebhelpIndexTask(WebhelpIndexesRepository indexesRepository, IndexerTaskData indexerTaskData,
      List<String> ignoredElements, IEmbeddingProvider embeddingProvider, IContentConverter contentConverter,
      IndexTriggerOperation trigger) {
    this.indexesRepository = indexesRepository;
    this.indexerTaskData = indexerTaskData;
    this.ignoredElements = ignoredElements;
    this.embeddingProvider = embeddingProvider;
    this.contentConverter = contentConverter;
    this.trigger = trigger;
    this.webhelpSitemapProvider = new WebhelpSitemapProvider();
  }

  /**
   * Executes the Webhelp indexing task: fetches the sitemap, indexes the
   * resources into a temporary index and replaces the main index with it.
   */
  @Override
  public void run() {
    long startTimestamp = DateUtils.getCurrentUTCTime();
    Long indexId = indexerTaskData.getIndex().getId();
    log.info("Start Webhelp indexing task for id {}", indexId);
    
    LogWriter logWriter = null;
    
    try {
      // Initialize
      cleanupTemporaryDirectory();
      logWriter = initializeLogging(indexId);
      Map<URL, Long> siteMapValues = fetchSitemapData(indexId);
      
      // An empty sitemap skips indexing: the status is not changed and the existing index stays as
      // it is.
      if (!siteMapValues.isEmpty()) {
        performIndexing(indexId, siteMapValues, logWriter, startTimestamp);
      }
      
      // Complete cleanup future immediately after indexing finishes
      if (!cleanupFuture.isDone()) {
        cleanupFuture.complete(null);
      }

    } catch (InterruptedException e) {
      // Cancellation is reported as InterruptedException, so it is handled apart from real
      // failures and ends as TERMINATED, not FAILED.
      handleTaskCancellation(indexId, logWriter);
      // Restores the interrupt flag that catching the exception cleared.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // A failure before the log writer exists leaves it null; handleIndexingFailure allows for
      // that.
      log.error("Indexing failed for index {}: {}", indexId, e.getMessage(), e);
      handleIndexingFailure(indexId, logWriter, e);
    }
  }

  /**
   * Cleans up any existing temporary directory.
   */
  private void cleanupTemporaryDirectory() {
    File temporaryDirectory = Paths.get(indexerTaskData.getIndexWorkspacePath().toString(), TEMP_DIR_PATTERN).toFile();
    if (temporaryDirectory.exists()) {
      try {
        // Cleanup failure is only logged; the run continues, and the new index may then be built
        // over leftover files.
        deleteDirectory(temporaryDirectory);
        log.debug("Cleaned up existing temporary directory: {}", temporaryDirectory.getAbsolutePath());
      } catch (Exception e) {
        log.warn("Failed to clean up temporary directory: {}", temporaryDirectory.getAbsolutePath(), e);
      }
    }
  }

  /**
   * Recursively deletes a directory and all its contents.
   */
  private void deleteDirectory(File directory) {
    if (directory.exists()) {
      File[] files = directory.listFiles();
      if (files != null) {
        for (File file : files) {
          if (file.isDirectory()) {
            deleteDirectory(file);
          } else {
            // Delete results are ignored, so files that cannot be removed stay and make the parent
            // directory deletion fail without any error.
            file.delete();
          }
        }
      }
      directory.delete();
    }
  }

  /**
   * Initializes logging infrastructure for the indexing task.
   * 
   * @param indexId The index ID.
   * @return The initialized LogWriter.
   */
  private LogWriter initializeLogging(Long indexId) {
    File indexWorkspace = indexerTaskData.getIndexWorkspacePath().toFile();
    File outputLogFolder = new File(indexWorkspace, "logs");
    outputLogFolder.mkdirs();
    File outputLogFile = new File(outputLogFolder, LOG_FILE_NAME);
    
    // The log file is per run: the previous run's log is deleted before anything is appended.
    if (outputLogFile.exists()) {
      outputLogFile.delete();
    }

    LogWriter logWriter = new LogWriter(indexId.toString(), outputLogFile);
    writeInitialLogMessages(logWriter, indexId);
    
    return logWriter;
  }

  /**
   * Writes initial log messages including indexing options.
   * 
   * @param logWriter The log writer.
   * @param indexId   The index ID.
   */
  private void writeInitialLogMessages(LogWriter logWriter, Long indexId) {
    // The date is formatted in English and UTC, so the log reads the same whatever the server
    // locale and time zone.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH)
        .withZone(ZoneId.of("UTC"));
    String timestamp = formatter.format(Instant.now());
    
    if (trigger == IndexTriggerOperation.MANUAL) {
      logWriter.writeToFileLog(
          "[" + timestamp + " UTC] The indexing operation for index id " + indexId + " was manually triggered.\n");
    } else if (trigger == IndexTriggerOperation.AUTOMATIC_DOCUMENTAION) {
      logWriter.writeToFileLog("[" + timestamp + " UTC] The indexing operation for index id " + indexId
          + " was automatically triggered due to changes in the documentation.\n");
    } else if(trigger == IndexTriggerOperation.AUTOMATIC_OPENAI) {
      logWriter.writeToFileLog("[" + timestamp + " UTC] The indexing operation for index id " + indexId
          + " was automatically triggered due to changes to the OpenAI Connection.\n");
    } else {
      logWriter.writeToFileLog("[" + timestamp + " UTC] The indexing operation for index id " + indexId + " was started.\n");
    }
    
    logWriter.writeSectionToLogFile("Indexing Options");
    logWriter.writeToFileLog("Language: " + this.indexerTaskData.getIndexingOptions().getLang() + "\n");
    
    // Semantic search is reported on only when a provider exists and is enabled; the same
    // condition is checked again in indexing and finalization.
    if (embeddingProvider != null && embeddingProvider.isSemanticSearchEnabled()) {
      logWriter.writeToFileLog("Semantic Search is enabled. Requests to OpenAI will be initiated during the indexing process. \n");
      logWriter.writeToFileLog("Semantic Search Similarity Threshold: " + embeddingProvider.getSemanticSearchSimilarityThreshold() + "\n");
    } else {
      logWriter.writeToFileLog("Semantic Search is disabled. \n");
    }
    logWriter.writeToFileLog("\n");
  }

  /**
   * Fetches sitemap data with cancellation checking.
   * 
   * @param indexId The index ID.
   * @return The sitemap values.
   * @throws Exception If sitemap fetch fails or task is cancelled.
   */
  private Map<URL, Long> fetchSitemapData(Long indexId) throws Exception {
    WebhelpIndex index = (WebhelpIndex) this.indexerTaskData.getIndex();
    URL baseURL = index.getResourcesUrl();
    
    try {
      Map<URL, Long> siteMapValues = this.webhelpSitemapProvider.getSiteMapValues(indexId, baseURL);
      log.debug("Sitemap contains {} URLs for index {}", siteMapValues.size(), indexId);
      return siteMapValues;
    } catch (Exception e) {
      // Check if this was due to cancellation
      if (cancelled.get() || (e.getCause() instanceof InterruptedException)) {
        throw new InterruptedException("Sitemap fetching was cancelled");
      } else {
        throw e;
      }
    }
  }

  /**
   * Performs the complete indexing process.
   * 
   * @param indexId         The index ID.
   * @param siteMapValues   The sitemap data.
   * @param logWriter       The log writer.
   * @param startTimestamp  The indexing start timestamp.
   * @throws Exception If any step fails or task is cancelled.
   */
  private void performIndexing(Long indexId, Map<URL, Long> siteMapValues, LogWriter logWriter, long startTimestamp) throws Exception {
    log.debug("Start indexing for ID {}", indexId);
    // IN_PROGRESS is set only after the sitemap is known to be non-empty.
    this.indexesRepository.setIndexingStatus(indexId, IndexingStatus.IN_PROGRESS);
    checkInterrupted();
    
    // Create temporary indexing engine

    WebHelpIndexerEngine tempEngine = createTemporaryIndexingEngine(siteMapValues);
    // Kept in a field so stopIndexingEngines can close it if the task is cancelled.
    this.tempWebHelpIndexerEngine = tempEngine;
    
    try {
      // Perform actual indexing

      Map<IndexerEngine.IndexingResult, Integer> indexingResults = performActualIndexing(tempEngine, logWriter);
      
      // Replace main index with temporary index
      
      replaceMainIndex(indexId, siteMapValues, logWriter);
      
      // Finalize successful indexing
      finalizeSuccessfulIndexing(indexId, logWriter, startTimestamp, indexingResults);
      
    } finally {
      // Always close temporary engine
      if (this.tempWebHelpIndexerEngine != null) {
        // Closed on success, on failure and on cancellation; cancellation may have closed and
        // cleared it already, and the null check covers that.
        this.tempWebHelpIndexerEngine.close();
        this.tempWebHelpIndexerEngine = null;
      }
    }
  }

  /**
   * Creates a temporary indexing engine.
   * 
   * @param siteMapValues The sitemap data.
   * @return The configured temporary indexing engine.
   * @throws Exception If creation fails or task is cancelled.
   */
  private WebHelpIndexerEngine createTemporaryIndexingEngine(Map<URL, Long> siteMapValues) throws Exception {
    checkInterrupted();
    
    File temporaryDirectory = Paths.get(indexerTaskData.getIndexWorkspacePath().toString(), TEMP_DIR_PATTERN).toFile();

    // Set up taxonomy directory for facets
    File taxonomyDirectory = new File(temporaryDirectory, TAXONOMY_DIR_PATTERN);
    // The taxonomy path and facets config are written into the shared indexing options, which both
    // the temporary and the main engine read.
    this.indexerTaskData.getIndexingOptions().setTaxonomyDirectoryFile(taxonomyDirectory);
    
    // Configure facets
    FacetsConfig facetsConfig = FacetsConfigUtils.getFacetsConfig(taxonomyDirectory);
    this.indexerTaskData.getIndexingOptions().setFacetsConfig(facetsConfig);
    
    checkInterrupted();
    
    // Create temporary indexer engine
    return new WebHelpIndexerEngine(temporaryDirectory, IndexerEngineProvider.getXMLOptions(),
        this.indexerTaskData.getIndexingOptions(), siteMapValues, this.ignoredElements, embeddingProvider);
  }

  /**
   * Performs the actual indexing operation.
   * 
   * @param tempEngine The temporary indexing engine.
   * @param logWriter  The log writer.
   * @return The indexing results.
   * @throws Exception If indexing fails or task is cancelled.
   */
  private Map<IndexerEngine.IndexingResult, Integer> performActualIndexing(
      WebHelpIndexerEngine tempEngine, LogWriter logWriter) throws Exception {
    
    checkInterrupted();
    
    // Create default resources properties provider
    DefaultResourcesPropertiesProvider propertiesProvider = new DefaultResourcesPropertiesProvider() {
      @Override
      public ResourceProperties getProperties(URL resource) {
        // Every resource gets the same properties, built with false; no per-resource setting is
        // applied.
        return new DefaultResourcesProperties(false);
      }
    };
    
    WebhelpIndexErrorHandler indexErrorHandler = new WebhelpIndexErrorHandler(logWriter);

    // Set up semantic search engine if enabled
    WebHelpEmbeddingLogger embeddingLogger = null;
    if (embeddingProvider != null && embeddingProvider.isSemanticSearchEnabled()) {
      embeddingLogger = new WebHelpEmbeddingLogger(logWriter);
      // The logger is set on the shared provider each run, so the most recently started task
      // receives embedding messages.
      embeddingProvider.setLogger(embeddingLogger);
    }

    logWriter.writeSectionToLogFile("Indexing Process");
    
    
    try {
      Map<IndexerEngine.IndexingResult, Integer> result = 
          tempEngine.index(propertiesProvider, indexErrorHandler, contentConverter);
      // Checked again after index() returns, so a cancel during a long run stops the task before
      // the main index is replaced.
      checkInterrupted();
      return result;
    } catch (Exception e) {
      // Check if this was due to cancellation
      if (cancelled.get() || (e.getCause() instanceof InterruptedException)) {
        throw new InterruptedException("Indexing process was cancelled");
      } else {
        throw e;
      }
    }
  }

  /**
   * Replaces the main index with the temporary index.
   * 
   * @param indexId        The index ID.
   * @param siteMapValues  The sitemap data.
   * @param logWriter      The log writer.
   * @throws Exception If replacement fails or task is cancelled.
   */
  private void replaceMainIndex(Long indexId, Map<URL, Long> siteMapValues, LogWriter logWriter) throws Exception {
    checkInterrupted();
    
    File temporaryDirectory = Paths.get(indexerTaskData.getIndexWorkspacePath().toString(), TEMP_DIR_PATTERN).toFile();
    File taxonomyDirectory = new File(temporaryDirectory, TAXONOMY_DIR_PATTERN);

    // Store facets configuration if taxonomy directory exists
    if (taxonomyDirectory.exists()) {
      WebhelpIndex index = (WebhelpIndex) this.indexerTaskData.getIndex();
      storeFacetsJSONInTheIndex(index.getResourcesUrl(), taxonomyDirectory);
      // Facet filtering runs on the temporary engine before the swap, so the main index receives
      // the filtered facets.
      this.tempWebHelpIndexerEngine.filterFacets();
    }
    
    // Last cancellation point; after this the replacement runs to completion unless it fails.
    checkInterrupted();
    
    // Create main indexer engine
    this.webHelpIndexerEngine = IndexerEngineProvider.getWebHelpIndexerEngine(indexId,
        this.indexerTaskData.getIndexingFilesDirectory(), this.indexerTaskData.getIndexingOptions(), siteMapValues,
        this.ignoredElements, embeddingProvider);
    
    log.debug("Replacing index for ID {}", indexId);
    try {
      // Replaces the live index with the contents of the temporary directory.
      this.webHelpIndexerEngine.replaceIndexFromSource(temporaryDirectory);
    } catch (Exception e) {
      // Check if this was due to cancellation
      if (cancelled.get() || (e.getCause() instanceof InterruptedException)) {
        throw new InterruptedException("Index replacement was cancelled");
      } else {
        throw e;
      }
    }
  }

  /**
   * Finalizes the indexing process for successful completion.
   * 
   * @param indexId           The index ID.
   * @param logWriter         The log writer.
   * @param startTimestamp    The start timestamp.
   * @param indexingResults   The indexing results.
   */
  private void finalizeSuccessfulIndexing(Long indexId, LogWriter logWriter, long startTimestamp,
      Map<IndexerEngine.IndexingResult, Integer> indexingResults) {
    
    // Write indexing results
    logWriter.writeSectionToLogFile("Indexing Results");
    // A missing result kind prints as "null" instead of throwing, because the map values are
    // concatenated into the text.
    logWriter.writeToFileLog("Total resources indexed: "
        + indexingResults.get(IndexerEngine.IndexingResult.UPDATED) + "\n");
    logWriter.writeToFileLog(
        "Total resources skipped: " + indexingResults.get(IndexerEngine.IndexingResult.SKIPPED) + "\n");
    logWriter.writeToFileLog("Total resources with content errors: "
        + indexingResults.get(IndexerEngine.IndexingResult.SKIPPED_CONTENT_ERROR) + "\n\n");
    
    // Integer division: sizes under 1024 bytes show as 0 KB.
    long size = calculateFolderSize(this.indexerTaskData.getIndexingFilesDirectory()) / 1024;
    logWriter.writeToFileLog("Index size: " + size + " KB\n");
    
    // Write semantic search results if applicable
    if (embeddingProvider != null && embeddingProvider.isSemanticSearchEnabled()) {
      writeSemanticSearchResults(logWriter);
    }
    
    long endTimestamp = DateUtils.getCurrentUTCTime();
    // The update date is the end time, stored before READY is set.
    this.indexesRepository.setIndexUpdateDate(indexId, endTimestamp);
    
    // Calculate and log duration
    Duration duration = Duration.ofMillis(endTimestamp - startTimestamp);
    // Only the hour part is shown, so a run of 25 hours prints as 01:00:00.
    String durationString = String.format("%02d:%02d:%02d", duration.toHoursPart(), duration.toMinutesPart(),
        duration.toSecondsPart());
    logWriter.writeToFileLog("Indexing duration: " + durationString + "\n");
    logWriter.writeToFileLog("Indexing finished successfully.\n");
    
    this.indexesRepository.setIndexingStatus(indexId, IndexingStatus.READY);
    log.info("Index ready {}", indexId);
  }

  /**
   * Writes semantic search results to the log.
   * 
   * @param logWriter The log writer.
   */
  private void writeSemanticSearchResults(LogWriter logWriter) {
    logWriter.writeSectionToLogFile("Semantic search embeddings results");
    logWriter.writeToFileLog("Semantic search processing completed.\n");
    logWriter.writeToFileLog("Check individual resource processing logs for detailed embedding results.\n");
    logWriter.writeToFileLog("\n\n\n");
  }

  /**
   * Handles indexing failure and cleanup.
   * 
   * @param indexId   The index ID.
   * @param logWriter The log writer.
   * @param exception The exception that caused the failure.
   */
  private void handleIndexingFailure(Long indexId, LogWriter logWriter, Exception exception) {
    // A failure in any phase, including the replacement, sets FAILED; the main index is
    // overwritten only if replaceIndexFromSource ran.
    this.indexesRepository.setIndexingStatus(indexId, IndexingStatus.FAILED);
    log.info("Index failed {}", indexId);
    
    if (logWriter != null) {
      logWriter.writeExceptionToFileLog(exception);
      logWriter.writeToFileLog("Indexing failed.\n");
    }
    
    if (!cleanupFuture.isDone()) {
      // Completing exceptionally lets anyone waiting on the future see the failure cause.
      cleanupFuture.completeExceptionally(exception);
    }
  }

  /**
   * Checks if the task has been cancelled and throws InterruptedException if so.
   * 
   * @throws InterruptedException if the task has been cancelled.
   */
  private void checkInterrupted() throws InterruptedException {
    if (cancelled.get()) {
      throw new InterruptedException("WebhelpIndexTask was cancelled");
    }
  }

  /**
   * Handles task cancellation by stopping indexing engines and updating status.
   * 
   * @param indexId   The index ID being indexed.
   * @param logWriter The log writer.
   */
  private void handleTaskCancellation(Long indexId, LogWriter logWriter) {
    try {
      // Cancellation may arrive before the engines exist; stopIndexingEngines skips any that are
      // null.
      stopIndexingEngines();
      
      this.indexesRepository.setIndexingStatus(indexId, IndexingStatus.TERMINATED);
      
      if (logWriter != null) {
        logWriter.writeToFileLog("Indexing was canceled by user request.\n");
      }
      
      log.info("Index canceled and marked as terminated: {}", indexId);
    } catch (Exception e) {
      log.error("Error during task cancellation cleanup for index {}", indexId, e);
      // When cleanup fails the future completes exceptionally, so the finally block leaves it as
      // it is.
      cleanupFuture.completeExceptionally(e);
    } finally {
      if (!cleanupFuture.isDone()) {
        cleanupFuture.complete(null);
      }
    }
  }

  /**
   * Stops all running indexing engines.
   */
  private void stopIndexingEngines() {
    try {
      if (this.tempWebHelpIndexerEngine != null) {
        // A failure closing the temporary engine skips closing the main engine, because both are
        // in one try block.
        this.tempWebHelpIndexerEngine.close();
        this.tempWebHelpIndexerEngine = null;
        log.debug("Temporary WebHelp indexer engine stopped and closed");
      }
      
      if (this.webHelpIndexerEngine != null) {
        this.webHelpIndexerEngine.close();
        this.webHelpIndexerEngine = null;
        log.debug("WebHelp indexer engine stopped and closed");
      }
    } catch (Exception e) {
      log.error("Error stopping indexing engines during cancellation", e);
    }
  }

  /**
   * Store the facets JSON configuration file into index taxonomy directory.
   */
  private void storeFacetsJSONInTheIndex(URL baseURL, File taxonomyDirectory) throws MalformedURLException {
    URL facetsURL = new URL(baseURL.toExternalForm().endsWith("/") ? 
        baseURL.toExternalForm().concat(FACETS_JSON_PATH)
        : baseURL.toExternalForm().concat("/").concat(FACETS_JSON_PATH));
    
    try (ReadableByteChannel readableByteChannel = Channels.newChannel(facetsURL.openStream());
        FileOutputStream fileOutputStream = new FileOutputStream(
            new File(taxonomyDirectory, FACETS_JSON_NAME));
        FileChannel fileChannel = fileOutputStream.getChannel()) {
      // Long.MAX_VALUE as the count means "until end of stream"; transferFrom stops when the
      // source has no more data.
      fileChannel.transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
      log.debug("Download facets-config.json and storing it into index.");
    } catch (IOException e) {
      // Any I/O error, not only a missing file, is treated as an absent facets file and logged at
      // debug level.
      log.debug("Facets configuration JSON not found.");
    }
  }

  private static long calculateFolderSize(File folder) {
    long size = 0;
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          // Directories that cannot be listed add 0 because listFiles returns null, so the total
          // can be smaller than the real size.
          size += file.length();
        } else if (file.isDirectory()) {
          // Recursively calculate the size of subdirectories
          size += calculateFolderSize(file);
        }
      }
    }
    return size;
  }

  /**
   * Returns the cleanup future that completes when the task has finished,
   * failed or was cancelled.
   *
   * @return A CompletableFuture that completes when the task is done.
   */
  @Override
  public CompletableFuture<Void> getCleanupFuture() {
    return cleanupFuture;
  }

  /**
   * Requests the cancellation of the ongoing indexing task.
   *
   * @throws IOException if any I/O error happens during the cancellation.
   */
  @Override
  public void cancel() throws IOException {
    log.debug("Canceling WebhelpIndexTask for index {}", indexerTaskData.getIndex().getId());
    // Only sets the flag; the running task notices it at its next check or when an engine call
    // fails.
    cancelled.set(true);
  }
}
