/*
 * Exposes HTTP endpoints under /indexes/dita to create, refresh, delete, inspect and stop DITA
 * indexes, and passes each request to IndexesService. Create and refresh identify an index by a
 * token and convert the incoming IndexingOptionsDTO to the library's IndexingOptions before
 * reaching the service. Delete, status and terminate address an index by its numeric id. The
 * token-to-id lookup is shared by getIndexId and refreshIndex, where a missing index leads to a
 * fresh index being created for that token.
 */
package com.valtevik.text.search.service.api.controllers;

import com.valtevik.text.search.service.api.controllers.dto.DITARefreshIndexRequestBodyDTO;
import com.valtevik.text.search.service.api.controllers.dto.IndexingOptionsConvertor;
import com.valtevik.text.search.service.api.controllers.dto.IndexingOptionsDTO;
import com.valtevik.text.search.service.api.error.IndexNotFoundApiException;
import com.valtevik.text.search.service.api.error.IndexerApiException;
import com.valtevik.text.search.service.api.services.IndexesService;
import com.valtevik.text.search.service.indexer.IndexingStatusResponse;
import com.valtevik.text.search.service.openapi.OpenAPIDescription;
import com.valtevik.text.search.service.openapi.OpenAPIExamples;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.IOException;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import ro.sync.textsearch.IndexingOptions;

@RestController
@RequestMapping(value = "/indexes/dita")
@Validated
public class IndexesController {

  /**
   * Used only by refreshIndex, to record when it falls back to creating an index.
   */
  private static final Logger log = LoggerFactory.getLogger(IndexesController.class);

  /**
   * The controller holds no other state; every index record, file and task is reached through this
   * service.
   */
  @Autowired
  private IndexesService indexesService;

  @Operation(description = "This endpoint is used to create an index.", tags = { "index/dita" })
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "201",
          description = "Index created.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))}),
      @ApiResponse(responseCode = "400", description = "Invalid repository URL, branch or IndexingOptions.", content = @Content),
      @ApiResponse(responseCode = "401", description = "Unauthorized request to Content Fusion.", content = @Content),
      @ApiResponse(responseCode = "409", description = "Index already exists.", content = @Content)
  })
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
  public Long createIndexId(
      @Parameter(description = OpenAPIDescription.TOKEN, required = true)
      @NotEmpty
      @NotBlank
      @RequestParam(required = true, value = "token") String token,
      @RequestBody(
              description = OpenAPIDescription.INDEXING_OPTIONS_PARAM,
              required = true,
              content = @Content(examples = @ExampleObject(value = OpenAPIExamples.DITA_INDEXING_OPTIONS_DEFAULT)))
      @org.springframework.web.bind.annotation.RequestBody
      IndexingOptionsDTO indexingOptionsDTO
  ) throws IOException {
    // The service works on IndexingOptions, not on the DTO, so the body is converted here first.
    IndexingOptions indexingOptions = IndexingOptionsConvertor.fromDTO(indexingOptionsDTO);
    return indexesService.initIndexing(token, indexingOptions);
  }

  @Operation(
      description = "Starts the reindexing operation based on provided resources as modified and deleted.",
      operationId = "refreshIndex",
      tags = { "index/dita/refresh" }
  )
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "201",
          description = "Index created.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))}),
      @ApiResponse(
          responseCode = "202",
          description = "Refresh index files.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))}),
      @ApiResponse(
          responseCode = "401",
          description = "Unauthorized request to Content Fusion.",
          content = @Content)
  })
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PutMapping(value = "/{token}", consumes = MediaType.APPLICATION_JSON_VALUE)
  public Long refreshIndex(
      @Parameter(description = OpenAPIDescription.TOKEN, required = true)
      @PathVariable(value = "token")
      String token,
      @Parameter(description = OpenAPIDescription.REFRESH_INDEX_REQUEST_BODY_PARAM, required = true)
      @org.springframework.web.bind.annotation.RequestBody(required = true)
      DITARefreshIndexRequestBodyDTO refreshIndexDTO
  ) throws IOException {
    // Assigned in both the try and the catch branch, so it always holds a value by the return.
    Long indexId;
    // Converted outside the try so the same options serve both the refresh call and the fallback
    // initIndexing call.
    IndexingOptions indexingOptions = IndexingOptionsConvertor.fromDTO(refreshIndexDTO.getIndexingOptions());
    try {
      // first search if the index exist
      indexId = indexesService.getIndexIdByToken(token);
      // Reached only when the lookup above found an index; the catch below also covers an
      // IndexNotFoundApiException thrown from this refresh call.
      indexesService.refreshIndex(token, refreshIndexDTO.getModifiedFilePaths(), refreshIndexDTO.getDeletedFilePaths(), indexingOptions);
    } catch(IndexNotFoundApiException e) {
      // Example: a token with no index makes the lookup throw, the modified and deleted path lists
      // are ignored, and a new index is built from the same options.
      log.debug("Index not found for token : {}, creating a index.", token);
      indexId = indexesService.initIndexing(token, indexingOptions);
    }

    // Holds either the existing id or the newly created one; the response body alone does not tell
    // the client which.
    return indexId;
  }

  /**
   * Removes an index by numeric id and answers 204 with no body.
   */
  @Operation(
      description = "Deletes the index information from DB, the index files and the repository directory.",
      operationId = "deleteIndex",
      tags = { "index/dita/remove" }
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "Successfuly deleted.", content = @Content),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content)
  })
  @ResponseStatus(value = HttpStatus.NO_CONTENT)
  @DeleteMapping(value = "/{id}")
  public void deleteIndex(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
      @PathVariable(value = "id")
      Long id
  ) {
    // Only IOException is translated below; any runtime exception from the service, such as a
    // not-found error, propagates unchanged.
    try {
      indexesService.deleteIndex(id);
    } catch (IOException e) {
      // An I/O failure while deleting is rethrown as the API's own exception type, so the handler
      // sees IndexerApiException instead of a raw IOException, and the client sees the failure.
      throw new IndexerApiException("The index files could not be deleted.", HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Reports indexing status by numeric id, with the response shape given by
   * IndexingStatusResponse.
   */
  @Operation(
      description = "Gets the status of the given index.",
      operationId = "getIndexStatus",
      tags = {"index/dita/status"}
  )
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "Returns the status of the index.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = IndexingStatusResponse.class))}),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content)
  })
  @ResponseStatus(value = HttpStatus.OK)
  @GetMapping(value = "/{id}/status")
  public IndexingStatusResponse getIndexStatus(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
      @PathVariable(value = "id")
      Long id) {
    // The service supplies the whole status object; the controller adds nothing.
    return indexesService.getIndexStatus(id);
  }

  /**
   * Resolves a token to its index id through the same lookup that refreshIndex uses.
   */
  @Operation(
      description = "Get the index ID by token.",
      operationId = "getIndexId",
      tags = { "index/dita" }
  )
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "Returns the index ID.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = Long.class))}),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content),
      @ApiResponse(responseCode = "400", description = "Invalid token.", content = @Content)
  })
  @ResponseStatus(value = HttpStatus.OK)
  @GetMapping
  public Long getIndexId(
      @Parameter(description = OpenAPIDescription.TOKEN, required = true)
      @NotEmpty
      @NotBlank
      @RequestParam(required = true, value = "token") String token
  ) {
    // Any not-found exception thrown by the lookup propagates to the client as the response
    // documented above.
    return indexesService.getIndexIdByToken(token);
  }

  /**
   * The path "/terminate/{id}" has two segments, so it does not collide with the one-segment PUT
   * "/{token}" used by refreshIndex.
   */
  @Operation(
      description = "Terminate indexing task.",
      operationId = "terminate",
      tags = { "index/dita/terminate" }
  )
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "202",
          description = "Refresh index files.",
          content = {@Content}),
      @ApiResponse(
          responseCode = "404",
          description = "Index ID not found.",
          content = @Content),
      @ApiResponse(
          responseCode = "409",
          description = "Cannot terminate indexing task.",
          content = @Content)
  })
  @ResponseStatus(value = HttpStatus.ACCEPTED)
  @PutMapping(value = "/terminate/{id}")
  public void terminateIndexingTask(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
      @PathVariable(value = "id")
      Long id
  ) {
    // Whether the task can actually be stopped is decided inside the service; this method only
    // forwards the id.
    indexesService.terminateIndexTask(id);
  }
}
