/*
 * REST endpoints under /indexes/html that create, refresh, inspect, stop and delete HTML indexes.
 * They also list supported languages and the polling period, and update semantic search settings.
 * Each handler hands its parameters to WebHelpIndexesService and returns the service's result, or
 * nothing, with the status set by its annotation. Create and refresh first turn the language and
 * stop words into engine IndexingOptions through IndexingOptionsUtils defaults and
 * IndexingOptionsConvertor. Because the class is annotated with @Validated, Spring checks the
 * parameter constraints before a handler body runs.
 */
package com.valtevik.text.search.service.api.controllers;

import com.valtevik.text.search.service.api.controllers.dto.IndexDTO;
import com.valtevik.text.search.service.api.controllers.dto.IndexSemanticSearchDTO;
import com.valtevik.text.search.service.api.controllers.dto.IndexingOptionsConvertor;
import com.valtevik.text.search.service.api.controllers.dto.IndexingOptionsDTO;
import com.valtevik.text.search.service.api.controllers.dto.IndexingOptionsUtils;
import com.valtevik.text.search.service.api.entities.WebhelpIndex;
import com.valtevik.text.search.service.api.error.IndexerApiException;
import com.valtevik.text.search.service.api.error.InvalidURLException;
import com.valtevik.text.search.service.api.services.WebHelpIndexesService;
import com.valtevik.text.search.service.indexer.IndexingStatusResponse;
import com.valtevik.text.search.service.openapi.OpenAPIDescription;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import ro.sync.textsearch.IndexerEngine;
import ro.sync.textsearch.IndexingOptions;

/**
 * Endpoints for handling the html indexes.
 */
@RestController
@RequestMapping("/indexes/html")
@Validated
public class WebHelpIndexesController {

  /**
   * Every endpoint delegates to this injected service. The controller keeps no other field, so
   * nothing is carried over between requests.
   */
  @Autowired
  private WebHelpIndexesService webhelpIndexesService;

  /**
   * Initiates the indexing process asynchronously and returns the index ID.
   * 
   * @return Returns the index ID.
   * 
   * @throws IOException When an I/O error occurs.
   * @throws InvalidURLException When the base URL is invalid.
   */
  @Operation(
      description = "This endpoint is used to create a html index.", 
      operationId = "createHTMLIndexId", tags = "index/html")
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PostMapping
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "202", 
              description = "Request accepted, returns the index and starts the asynchronous indexing process.", 
              content = @Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))), 
          @ApiResponse(
              responseCode = "400", 
              description = "Invalid HTML base URL.", 
              content = @Content), 
          @ApiResponse(
              responseCode = "409", 
              description = "Index already exists.", 
              content = @Content)
      }
   )
  public Long createIndexId(
      @Parameter(description = OpenAPIDescription.BASE_URL, required = true) 
        @NotEmpty
        @NotBlank
        @RequestParam("baseUrl") 
        String baseUrl,
      @Parameter(description = OpenAPIDescription.LANG_PARAM, required = false)
        @NotEmpty
        @NotBlank
        @RequestParam(name = "lang", required = true) 
        String lang,
      @Parameter(description = OpenAPIDescription.STOP_WORDS_PARAM, required = false)
        @RequestParam(name = "stopWords", required = false) 
        List<String> stopWords,
      @Parameter(description = OpenAPIDescription.IGNORED_ELEMENTS, required = true)
        @NotEmpty
        @RequestParam(name = "ignoredElements", required = true)
        List<@NotBlank(message = "Ignored elements list cannot contain values consisting only of whitespaces") String> ignoredElements,
      @RequestParam(name = "semanticSearchEnabled", required = false) 
        boolean semanticSearchEnabled,
      @RequestParam(name = "semanticSearchToken", required = false) 
        String semanticSearchToken
      ) throws IOException 
  {
    // Construct indexing options requested by the user.
    IndexingOptionsDTO optionsForWebhelp = IndexingOptionsUtils.getDefaultIndexingOptionsForWebhelp(stopWords, lang);
    // By the time this runs, method validation has already rejected a blank baseUrl or lang and an
    // empty ignoredElements list or one with blank entries. stopWords is optional and may be null
    // when passed on. The service's static extension-to-content-type map tells the converter which
    // file types the options apply to.
    IndexingOptions indexingOptions = IndexingOptionsConvertor.fromDTO(optionsForWebhelp, WebHelpIndexesService.getExtensionsToContentTypeMap());
    
    // Stays null only until the parse below succeeds. A failed parse leaves the method by
    // throwing, so the service never receives a null URL.
    URL repositoryURL = null;
    // Validate the URL format.
    try {
      repositoryURL = new URL(baseUrl);
    } catch (MalformedURLException e) {
      // The annotations document this case as a 400 response. The original MalformedURLException
      // is not attached, only the rejected text.
      throw new InvalidURLException(baseUrl);
    }
    
    // The service is reached only after the options are built and the URL has parsed. Its return
    // value goes back as the body with status 202. When semanticSearchEnabled is omitted, Spring
    // binds the primitive as false, and semanticSearchToken may be null.
    return webhelpIndexesService.initWebHelpIndexing(repositoryURL, ignoredElements, indexingOptions, semanticSearchEnabled, semanticSearchToken);
  }

  /**
   * Refresh an index.
   * 
   * @param id The index ID.
   * @param lang The two letter content language code.
   * @param stopWords The list of stop words (e.g: a, is, the), if empty, default English set is used.
   * @param ignoredElements The list of wanted elements (by tag and classes) to be ignored.
   * 
   * @throws IOException In case of I/O errors. 
   */
  @Operation(
      description = "Refresh/update index files for html resources.", 
      operationId = "refreshIndex", tags = "index/html/refresh")
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PutMapping("/{id}")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "202", 
              description = "Refresh index files.", 
              content = @Content), 
          @ApiResponse(
              responseCode = "404", 
              description = "Index ID not found.", 
              content = @Content)
      }
   )
  public void refreshIndex(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
        @PathVariable("id") 
        Long id,
      @Parameter(description = OpenAPIDescription.LANG_PARAM, required = false)
        @NotEmpty
        @NotBlank
        @RequestParam(name = "lang", required = true) 
        String lang,
      @Parameter(description = OpenAPIDescription.STOP_WORDS_PARAM, required = false)
        @RequestParam(name = "stopWords", required = false) 
        List<String> stopWords,
      @Parameter(description = OpenAPIDescription.IGNORED_ELEMENTS, required = true)
      @NotEmpty
      @RequestParam(name = "ignoredElements", required = true) 
      List<@NotBlank(message = "Ignored elements list cannot contain values consisting only of whitespaces") String> ignoredElements,
      @RequestParam(name = "semanticSearchEnabled", required = false) 
        boolean semanticSearchEnabled,
      @RequestParam(name = "semanticSearchToken", required = false) 
        String semanticSearchToken
      ) throws IOException 
  {

    // Construct indexing options requested by the user.
    IndexingOptionsDTO optionsForWebhelp = IndexingOptionsUtils.getDefaultIndexingOptionsForWebhelp(stopWords, lang);
    // Options are rebuilt only from this request, so nothing is taken over from the index's
    // earlier run. A refresh that omits stopWords gets the defaults again, not the list used
    // before.
    IndexingOptions indexingOptions = IndexingOptionsConvertor.fromDTO(optionsForWebhelp, WebHelpIndexesService.getExtensionsToContentTypeMap());
    
    // The id is not checked here and goes straight to the service. The 404 in the annotations can
    // only come from what the service does with an unknown id.
    webhelpIndexesService.refreshWebHelpIndex(id, ignoredElements, indexingOptions, semanticSearchEnabled, semanticSearchToken);
  }

  /**
   * Get all the HTML indexes DTOs.
   * 
   * @return The HTML index entities.
   */
  @Operation(description = "Get the all Webhelp indexes.", operationId = "getAllWebhelpIndexes", tags = "index/html")
  @GetMapping("/all")
  @ResponseStatus(value = HttpStatus.OK)
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200", 
            description = "Returns html indexes.",
            content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = IndexDTO.class)))),
      }
  )
  public List<IndexDTO> getAllIndexes() {
    // The iterable is walked once below.
    Iterable<WebhelpIndex> webhelpIndexes = webhelpIndexesService.getAllWebhelpIndexes();
    
    // With no indexes the loop never runs and the endpoint answers 200 with an empty JSON array,
    // not 404.
    List<IndexDTO> dtoIndexes = new ArrayList<>();
    for(WebhelpIndex whIndex : webhelpIndexes) {
      // Only the id, resources URL and status are copied. Other entity state stays out of the
      // response.
      IndexDTO dto = new IndexDTO(whIndex.getId(), whIndex.getResourcesUrl(), whIndex.getStatus());
      dtoIndexes.add(dto);
    }
    
    return dtoIndexes;
  }
  
  /**
   * Get the available languages that are supported by the indexer.
   * 
   * @return The list of supported languages.
   */
  @Operation(description = "Get the all supported languages for indexing.", operationId = "getSupportedLanguages", tags = "index/html")
  @GetMapping("/languages")
  @ResponseStatus(value = HttpStatus.OK)
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200", 
            description = "Returns an array with supported language codes.",
            content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = String.class)))),
      }
  )
  public String[] getAllSupportedLanguages() {
    // Static call into the engine, independent of any stored index or of the service.
    return IndexerEngine.getSupportedLanguages();
  }
  
  /**
   * Get the trigger period for the polling tasks, i.e. a schedule task description that at some interval starts another task 
   * that checks (polls) resources for updates.
   * 
   * @return The polling trigger period.
   */
  @Operation(description = "Get the trigger period for the polling tasks", tags = "index/html")
  @GetMapping("/schedule-period")
  @ResponseStatus(value = HttpStatus.OK)
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200", 
            description = "Returns a number representing the trigger period when a task that starts a new indexing is scheduled, in minutes.",
            content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = String.class)))),
      }
  )
  public Integer getPollingTaskSchedulingTriggerPeriod() {
    // Passes the service's value through unchanged. The response description gives its unit as
    // minutes.
    return webhelpIndexesService.getPollingTaskSchedulingTriggerPeriod();
  }
  
  /**
   * Gets the status of the given index.
   * 
   * @param id The index ID.
   * 
   * @return The index's status.
   */
  @Operation(description = "Gets the status of the given index.", 
      operationId = "getIndexStatus", tags = "index/html/status")
  @ResponseStatus(value = HttpStatus.OK)
  @GetMapping("/{id}/status")
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200", 
            description = "Returns the status of the index.",
            content = @Content(
                mediaType = "application/json", 
                schema = @Schema(implementation = IndexingStatusResponse.class))),
        @ApiResponse(
            responseCode = "404", 
            description = "Index ID not found.",
            content = @Content)
      }
   )
  public IndexingStatusResponse getIndexStatus(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) 
      @PathVariable("id") 
      Long id
      ) {
    // The status object is serialized as JSON. An unknown id is handled by the service, not here.
    return webhelpIndexesService.getIndexStatus(id);
  }
  
  /**
   * Terminates an index task.
   * 
   * @param id The index's ID.
   */
  @Operation(description = "Terminate indexing task.", 
      operationId = "terminate", tags = "index/html/terminate")
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PutMapping("/terminate/{id}")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "202", 
              description = "Refresh index files.", 
              content = @Content), 
          @ApiResponse(
              responseCode = "404", 
              description = "Index ID not found.", 
              content = @Content),
          @ApiResponse(
              responseCode = "409", 
              description = "Cannot terminate indexing task.", 
              content = @Content)
      }
    )
  public void terminateIndexingTask(@Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) @PathVariable("id") Long id) {
    // Only the id is forwarded. Whether the task can be stopped, the 409 case, is decided by the
    // service.
    webhelpIndexesService.terminateIndexTask(id);
  }
  
  /**
   * Cancels the polling task for an index, disabling its automatic indexing.
   * 
   * @param id The index's ID.
   */
  @Operation(description = "Terminate indexing task.", 
      operationId = "terminate", tags = "index/html/disable-automatic-indexing")
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PutMapping("/disable-automatic-indexing/{id}")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "202", 
              description = "Refresh index files.", 
              content = @Content), 
          @ApiResponse(
              responseCode = "404", 
              description = "Index ID not found.", 
              content = @Content),
          @ApiResponse(
              responseCode = "409", 
              description = "Cannot terminate indexing task.", 
              content = @Content)
      }
    )
  public void disableAutomaticPollingTask(@Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) @PathVariable("id") Long id) {
    // Cancels the index's periodic polling through the service, which turns off its automatic
    // re-indexing. This handler does not stop an indexing run directly.
    webhelpIndexesService.cancelPollingTask(id);
  }
  
  /**
   * Deletes the index's information from DB.
   * 
   * @param id The index ID.
   */
  @Operation(description = "Deletes the index information from DB, the index files and the repository directory.",
      operationId = "deleteIndex", tags = "index/html/remove")
  @ResponseStatus(value = HttpStatus.NO_CONTENT)
  @DeleteMapping("/{id}")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "204", 
              description = "Successfuly deleted.", 
              content = @Content),
          @ApiResponse(
              responseCode = "404", 
              description = "Index ID not found.", 
              content = @Content)
      }
   )
  public void deleteIndex(@Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) @PathVariable("id") Long id) {
    // Only IOException is caught. Any other exception from the service, such as one for an unknown
    // id, propagates unchanged.
    try {
      webhelpIndexesService.deleteIndex(id);
    } catch (IOException e) {
      // Becomes a 500 with a fixed message. The IOException's own message and cause are not passed
      // to the client.
      throw new IndexerApiException("The index files could not be deleted.", HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }
  
  /**
   * Get all the index file's facets content by ID.
   * 
   * @param id the index's ID.
   * 
   * @return Facet and paths
   */
  @Operation(
      description = "This endpoint is used to retrieve index's facets.", 
      operationId = "getFacetsFromIndexID", tags = "index/html/{id}/facets")
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @GetMapping("/{id}/facets")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "200", 
              description = "Returns the facets and paths.", 
              content = @Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))),
          @ApiResponse(
              responseCode = "404", 
              description = "Index's id doesn't exist.", 
              content = @Content)
      }
   )
  public String getFacets(@Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) @PathVariable("id") Long id) throws IOException {
    // The service's string is written out as the body without parsing. An IOException propagates
    // to Spring's exception handling.
    return webhelpIndexesService.getFacets(id);
  }
    
  /**
   * Download and return the last index process log as a resource ("application/octet-stream").
   * 
   * @param id The index's ID.
   * 
   * @return The resource.
   */
  @Operation(
      description = "This endpoint is used to retrieve the index process log.", 
      operationId = "getLogFromIndexID", tags = "index/html/{id}/log")
  @GetMapping("/{id}/log")
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200", 
            description = "Returns the log.", 
            content = @Content(mediaType = MediaType.APPLICATION_OCTET_STREAM_VALUE, schema = @Schema(implementation = Long.class))),
        @ApiResponse(
            responseCode = "404", 
            description = "Index's id doesn't exist.", 
            content = @Content)
      }
    )
  public ResponseEntity<ByteArrayResource> downloadIndexLog(@Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true) @PathVariable("id") Long id) {
    // The resource is used twice below, for its length and as the body.
    ByteArrayResource resource = webhelpIndexesService.downloadIndexLog(id);
    // Content-Length is set from the resource's byte count so the client knows the download size.
    // The octet-stream type makes the log arrive as raw bytes, not text to be rendered.
    return ResponseEntity.ok()
        .contentLength(resource.contentLength())
        .contentType(MediaType.APPLICATION_OCTET_STREAM)
        .body(resource);
  }
  
  /**
   * Update semantic search options for multiple indexes in a single request.
   * Each option in the list contains the index ID and its corresponding settings.
   *
   * @param semanticSearchOptions List of semantic search options to update.
   */
  @Operation(description = "Update semantic search options for multiple indexes.", 
      operationId = "updateSemanticSearchOptions", tags = "index/html/indexes-semantic-search")
  @ResponseStatus(value = HttpStatus.OK)
  @PutMapping("/indexes-semantic-search")
  @ApiResponses(
      value = {
          @ApiResponse(
              responseCode = "200", 
              description = "Successfully updated semantic search options.", 
              content = @Content),
          @ApiResponse(
              responseCode = "404", 
              description = "One or more index IDs not found.", 
              content = @Content)
      }
  )
  public void updateSemanticSearchOptions(
      @Parameter(description = "List of semantic search options to update", required = true) 
        @RequestBody 
        List<IndexSemanticSearchDTO> semanticSearchOptions) 
  {
    // The entries are applied one by one, and nothing in this method groups them. If the service
    // throws for the second entry of [1, 99, 3], index 1 keeps its new settings and index 3 is
    // never updated. An empty list changes nothing and still returns 200.
    for (IndexSemanticSearchDTO options : semanticSearchOptions) {
      // Each call gets the enabled flag and token from the same DTO, so one entry's token never
      // affects another index.
      webhelpIndexesService.updateSemanticSearchOptions(options.getId(), options.isSemanticSearchEnabled(), options.getSemanticSearchToken());
    }
  }

}
