/*
 * Turns a list of texts into embedding vectors for the indexer by passing them to OpenAIClient
 * together with the options fixed at construction. Each outcome is reported to an EmbeddingLogger,
 * which is optional because it is only set later through setLogger. Client failures are logged and
 * swallowed, so a caller gets a null list instead of an exception.
 */
package com.valtevik.text.search.service.ai.openai;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.webhelp.embeddings.EmbeddingLogger;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;

/**
 * OpenAI vector provider that calls the remote API to generate embeddings and log processed data (errors too).
 */
public class OpenAIEmbeddingProvider implements IEmbeddingProvider {
	
	private static final Logger log = LoggerFactory.getLogger(OpenAIEmbeddingProvider.class);
	
	private OpenAIClient openAIClient;
	
	private SemanticSearchOptions semanticSearchOptions;
	
	private EmbeddingLogger embeddingLogger;
	
	public OpenAIEmbeddingProvider(OpenAIClient openAIClient, SemanticSearchOptions semanticSearchOptions) {
		this.openAIClient = openAIClient;
		this.semanticSearchOptions = semanticSearchOptions;
	}

	/**
	 * Returns null, not an empty list, both when the client throws OpenAIException and when it
	 * returns null because the content is empty or the options are null. Only a non-null response
	 * leads to handleOpenAIResult(1).
	 */
	public List<Embedding> createEmbeddings(List<String> content) {
		EmbeddingsResponseDTO embeddingsResponse = null;
		try {
      if (embeddingLogger != null) {
        embeddingLogger.log("Sending request to OpenAI to create embeddings.");
      }
      
			embeddingsResponse = openAIClient.createEmbeddings(content, semanticSearchOptions);
			
			if (embeddingsResponse != null && embeddingLogger != null) {
				embeddingLogger.log("Embeddings created successfully.");
				embeddingLogger.handleOpenAIResult(1);
			}
		} catch(OpenAIException e) {
		  if (embeddingLogger != null) {
		    // The exception is logged before 0 is passed to handleOpenAIResult. Without a logger
		    // the failure leaves no trace here.
		    embeddingLogger.log(e);
		    embeddingLogger.handleOpenAIResult(0);
		  }
		}
		
		return Optional.ofNullable(embeddingsResponse).map(EmbeddingsResponseDTO::getData).orElse(null);
	}

	@Override
	public boolean isSemanticSearchEnabled() {
		return semanticSearchOptions.isSemanticSearchEnabled();
	}


  @Override
  public float getSemanticSearchSimilarityThreshold() {
    return semanticSearchOptions.getSemanticSearchSimilarityThreshold();
  }

  @Override
  public void setLogger(EmbeddingLogger embeddingLogger) {
    this.embeddingLogger = embeddingLogger;
  }

}
