package com.valtevik.text.search.service.ai.openai;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Http client for OpenAI API.
 */
@Service
public class OpenAIClient {
  /**
   * Unused in the methods below; all failures leave as OpenAIException instead of being logged
   * here.
   */
  private static final Logger log = LoggerFactory.getLogger(OpenAIClient.class);
  
  private static final String OPENAI_ORGANIZATION_HEADER = "OpenAI-Organization";
  
  // Define the URL for creating embeddings using the OpenAI API
  private static final String CREATE_EMBEDDINGS_URL = "https://api.openai.com/v1/embeddings";
  
  // Embedding service model
  private static final String EMBEDDINGS_MODEL = "text-embedding-3-small";
  
  // The reduced embedding vector dimensions requested from OpenAI's 'text-embedding-3' models.
  private static final int EMBEDDINGS_VECTORS_DIMENSION = 512;

  /**
   * The URL for creating embeddings; the OpenAI API unless the settings name another.
   */
  @Value("${openai.embeddings.url:" + CREATE_EMBEDDINGS_URL + "}")
  private String createEmbeddingsUrl;
  
  /**
   * Used to configure, issue and receive
   * responses from the REST API against remote servers.
   */
  private RestTemplate restTemplate;

  /**
   * Constructor.
   * 
   * @param restTemplate API call entry point
   */
  @Autowired
  public OpenAIClient(
      RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }
  
  /**
   * Creates embedding vectors representing the input text (obtain a vector representation of a given input).
   * 
   * @param content Text documents to be converted to vectors.
   * @param semanticSearchOptions User configuration for semantic search and Open AI embeddings.
   * 
   * @return Response containing list of {@link Embedding} vectors.
   */
  public EmbeddingsResponseDTO createEmbeddings(List<String> content, SemanticSearchOptions semanticSearchOptions) {
    // Stays null unless a request succeeds with a body, so callers must treat null as "no
    // embeddings".
    EmbeddingsResponseDTO embeddingsResponse = null;
    // With a null or empty list, or no options to take the key from, no request is sent and null
    // is returned.
    if (content != null && !content.isEmpty() && semanticSearchOptions != null) {
      try {
        // Build the request body.
        EmbeddingsRequestDTO requestDTO = EmbeddingsRequestDTO.builder()
          .input(content)
          .model(EMBEDDINGS_MODEL)
          .dimensions(EMBEDDINGS_VECTORS_DIMENSION)
          .user(semanticSearchOptions.getOpenAIUserIdentifier())
          .build();
  
        // Prepare the request entity with headers and body.
        HttpEntity<EmbeddingsRequestDTO> requestEntity = new HttpEntity<>(requestDTO, getRequestHeaders(semanticSearchOptions));
        
        // Exchange the request to the OpenAI API and retrieve the response.
        ResponseEntity<EmbeddingsResponseDTO> response = this.restTemplate.exchange(createEmbeddingsUrl, HttpMethod.POST, requestEntity, EmbeddingsResponseDTO.class);
        
        // Force handling of non 200 HTTP status.
        if (!response.getStatusCode().is2xxSuccessful()) {
          // RestTemplate's default error handler already throws for 4xx and 5xx, so this covers
          // the other non-2xx answers, e.g. a 3xx.
          throw new OpenAIException("Failed to obtain embeddings from OpenAI. HTTP Status: " + response.getStatusCode() + " " + response.getStatusCode().getReasonPhrase());
        } else {
          embeddingsResponse = response.getBody();
        }
      } catch (RestClientException e) {
        // Transport failures and, with the default error handler, 4xx/5xx replies arrive here; the
        // cause is kept.
        throw new OpenAIException("Could not obtain embeddings from OpenAI. Cause: " + e.getMessage(), e);
      } catch (Exception e) {
        // Errors from building the request also leave as OpenAIException, so callers need to catch
        // only that type.
        throw new OpenAIException("Unexpected error occurred while creating embeddings: " + e.getMessage(), e);
      }
    }
    
    return embeddingsResponse;
  }
  
  /**
   * Headers are built fresh on every call, so the key and organization always match the options
   * passed with that request.
   */
  private HttpHeaders getRequestHeaders(SemanticSearchOptions semanticSearchOptions) {
    HttpHeaders headers = new HttpHeaders();
    
    // Sent as "Authorization: Bearer <key>". The key comes from the options on each call, not from
    // application settings, so different option sets can use different keys.
    headers.setBearerAuth(semanticSearchOptions.getOpenAIApiKey());
    headers.set(OPENAI_ORGANIZATION_HEADER, semanticSearchOptions.getOpenAIOrganizationId());
    
    return headers;
  }
}
