package com.valtevik.text.search.service.api.configurations;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import lombok.Getter;

/**
 * Properties with ":#{null}" resolve to null when missing. The others have no default, so startup
 * fails if they are absent.
 */
@Component
@Getter
public class AppProperties {

  /**
   * The root location of the indexes built for DITA documents.
   */
  @Value("${dita.indexes.root.location}")
  private String ditaIndexesRootLocation;
  
  /**
   * The root location of the indexes built for WebHelp systems.
   */
  @Value("${webhelp.indexes.root.location}")
  private String webhelpIndexesRootLocation;
  
  /**
   * The number of threads in the indexing processes thread pool.
   */
  @Value("${indexing.process.threads.number}")
  private int indexesProcessThreadsNumber;
  
  /**
   * The indexing polling period trigger (in minutes).
   */
  @Value("${indexing.polling.process.period.trigger}")
  private int indexingPollingPeriodTrigger;
  
  /**
   * The username of the service account used to access the resources that belongs to the reviewer.
   */
  @Value("${service.account.reviewer.username:#{null}}")
  private String reviewerServiceAccountUsername;
  
  /**
   * The user password of the service account used to access the resources that belongs to the reviewer.
   */
  @Value("${service.account.reviewer.password:#{null}}")
  private String reviewerServiceAccountPassword;

  /**
   * The username of the service account used to access the resources of DCP document storage.
   */
  @Value("${service.account.documents.storage.username:#{null}}")
  private String documentsStorageServiceAccountUsername;

  /**
   * The password of the service account used to access the resources of DCP document storage.
   */
  @Value("${service.account.documents.storage.password:#{null}}")
  private String documentStorageServiceAccountPassword;
  
  /**
   * String used to sign JWT tokens.
   */
  @Value("${jwt.auth.secret:#{null}}")
  private String jwtAuthSecret;
  
  /**
   * The URL of the Content Fusion server.
   */
  @Value("${content.fusion.server.url:#{null}}")
  private String contentFusionServerUrl;
  
  /**
   * Pattern of the documents storage resource URL.
   */
  @Value("${content.fusion.document.storage.resource.url.pattern:#{null}}")
  private String contentFusionDocumentsStorageResourceUrlPattern;
  
  /**
   * API path of the reviewer resources.
   */
  @Value("${content.fusion.reviewer.resource.api.path:#{null}}")
  private String contentFusionReviewerResourceApiPath;
  
  /**
   * Search query maximum length.
   */
  @Value("${search.query.maximum.length}")
  private int searchQueryMaximumLength;
  
  /**
   * The URL of the server serving semantic search configuration.
   */
  @Value("${semantic.search.configuration.server.url}")
  private String semanticSearchConfigurationServerUrl;

  /**
   * Semantic search similarity threshold.
   */
  @Value("${semantic.search.similarity.threshold}")
  private float semanticSearchSimilarityThreshold;
}
