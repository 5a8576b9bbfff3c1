/*
 * Runs full-text queries against a DITA index chosen either by numeric id or by token, and lists
 * the review authors stored in an index. Each search converts SearchOptionsDTO together with the
 * paging parameters into SearchOptions, calls IndexesService.search, and turns the returned Lucene
 * documents into response documents through SearchResponseUtils before wrapping them in
 * SearchResultDTO. The three endpoints treat an IOException from the index differently: the id
 * search starts a full reindex and reports the index as in progress, the token search reports
 * corrupted data, and the authors lookup checks the index status to choose between those two
 * errors.
 */
package com.valtevik.text.search.service.api.controllers;

import com.valtevik.text.search.service.api.controllers.dto.ReviewAuthorsDTO;
import com.valtevik.text.search.service.api.controllers.dto.SearchOptionsConvertor;
import com.valtevik.text.search.service.api.controllers.dto.SearchOptionsDTO;
import com.valtevik.text.search.service.api.controllers.dto.SearchRequestBodyDTO;
import com.valtevik.text.search.service.api.controllers.dto.SearchResultDTO;
import com.valtevik.text.search.service.api.entities.Index;
import com.valtevik.text.search.service.api.error.ApiExceptionMessage;
import com.valtevik.text.search.service.api.error.IndexInProgressException;
import com.valtevik.text.search.service.api.error.IndexerApiException;
import com.valtevik.text.search.service.api.services.IndexesService;
import com.valtevik.text.search.service.indexer.IndexingStatus;
import com.valtevik.text.search.service.indexer.search.SearchDocumentResponse;
import com.valtevik.text.search.service.indexer.search.SearchResponseUtils;
import com.valtevik.text.search.service.openapi.OpenAPIDescription;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.IOException;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.apache.lucene.queryparser.classic.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchResult;

@RestController
@RequestMapping("/search/dita")
@Validated
public class SearchController {
  /**
   * Logs only in the IOException path of the id-based search.
   */
  private static final Logger log = LoggerFactory.getLogger(SearchController.class);

  @Autowired
  private IndexesService indexesService;

  /**
   * Converts the Lucene documents in a SearchResult into the SearchDocumentResponse objects
   * returned to clients.
   */
  @Autowired
  private SearchResponseUtils responseUtils;

  /**
   * Id-based search; the body is a wrapper object from which only the search options are read.
   */
  @Operation(description = "Queries the index.", operationId = "search", tags = {"search/dita"})
  @PostMapping(value = "/{id}", consumes = MediaType.APPLICATION_JSON_VALUE)
  @ResponseStatus(HttpStatus.OK)
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "Successful operation.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = SearchResultDTO.class))}
      ),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content),
      @ApiResponse(responseCode = "400", description = ApiExceptionMessage.INDEX_DATA_CORRUPTED, content = @Content)
  })
  public SearchResultDTO search(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
      @PathVariable(value = "id")
      Long id,
      @Parameter(description = OpenAPIDescription.SEARCH_QUERY_PARAM, required = true)
      @NotEmpty
      @NotBlank
      @RequestParam(required = true, value = "searchQuery") String searchQuery,
      @Parameter(description = OpenAPIDescription.CURRENT_PAGE_PARAM, required = true)
      @Min(1)
      @RequestParam(required = false, name = "currentPage", defaultValue = "1") int currentPage,
      @Parameter(description = OpenAPIDescription.PAGE_SIZE_PARAM, required = true)
      @Min(1)
      @RequestParam(required = false, name = "pageSize", defaultValue = "10") int pageSize,
      @Parameter(description = OpenAPIDescription.SEARCH_REQUEST_BODY, required = true)
      @RequestBody
      SearchRequestBodyDTO requestBody
  ) throws IOException, ParseException {
    SearchOptionsDTO searchOptionsDTO = requestBody.getSearchOptions();

    // Paging goes to the convertor with the options, so it travels to the service inside
    // SearchOptions; with the defaults the request covers page 1 with 10 documents.
    SearchOptions searchOptions = SearchOptionsConvertor.fromDTO(searchOptionsDTO, currentPage, pageSize);

    // The null start satisfies definite assignment; the catch always throws, so searchResult is
    // set whenever execution passes the try.
    SearchResult searchResult = null;
    try {
      searchResult = indexesService.search(id, searchQuery, searchOptions);
    } catch (IOException e) {
      log.debug("Search failed with exception {}", e.getMessage(), e);
      // on an I/O error reindex all the resources.
      log.debug("Search failed on index {}, reindex all resources", id);
      // The reindex is requested before the throw below, because throwing first would leave this
      // call unreached.
      indexesService.reindexAllResources(id);
      // report that the index is being rebuilt.
      throw new IndexInProgressException();
    }

    // Both search endpoints pass false as the second argument of this conversion.
    List<SearchDocumentResponse> documents = responseUtils.convertLuceneDocumentsToResponseDocumentsPage(searchResult
        .getDocs(), false);
    // Echoes the id, page size and current page beside the total hit count; with 42 hits, pageSize
    // 10 and currentPage 2, the DTO reports 42 and carries the documents of that page.
    return new SearchResultDTO(id, pageSize, currentPage, searchResult.getTotalHits(), null, null, documents);
  }

  /**
   * Token-based search posted to /search/dita itself; unlike the id variant, the body is the
   * SearchOptionsDTO directly rather than a wrapper.
   */
  @Operation(description = "Queries the index.", operationId = "search", tags = {"search/dita"})
  @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
  @ResponseStatus(HttpStatus.OK)
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "Successful operation.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = SearchResultDTO.class))}
      ),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content),
      @ApiResponse(responseCode = "400", description = ApiExceptionMessage.INDEX_DATA_CORRUPTED, content = @Content)
  })
  public SearchResultDTO searchWithToken(
      @Parameter(description = OpenAPIDescription.TOKEN, required = true)
      @NotEmpty
      @NotBlank
      @RequestParam(required = true, value = "token") String token,
      @Parameter(description = OpenAPIDescription.SEARCH_QUERY_PARAM, required = true)
      @NotEmpty
      @NotBlank
      @RequestParam(required = true, value = "searchQuery") String searchQuery,
      @Parameter(description = OpenAPIDescription.CURRENT_PAGE_PARAM, required = true)
      @Min(1)
      @RequestParam(required = false, name = "currentPage", defaultValue = "1") int currentPage,
      @Parameter(description = OpenAPIDescription.PAGE_SIZE_PARAM, required = true)
      @Min(1)
      @RequestParam(required = false, name = "pageSize", defaultValue = "10") int pageSize,
      @Parameter(description = OpenAPIDescription.SEARCH_OPTIONS_PARAM, required = true)
      @RequestBody
      SearchOptionsDTO searchOptionsDTO
  ) throws IOException, ParseException {
    SearchOptions searchOptions = SearchOptionsConvertor.fromDTO(searchOptionsDTO, currentPage, pageSize);
    // An unknown token fails here, before any search, and the lookup's exception propagates
    // unchanged.
    Long indexId = indexesService.getIndexIdByToken(token);
    SearchResult searchResult = null;
    try {
      searchResult = indexesService.search(indexId, searchQuery, searchOptions);
    } catch (IOException e) {
      // No reindex is started here, unlike the id-based search; the client gets 400 with the
      // corrupted-data message.
      throw new IndexerApiException(ApiExceptionMessage.INDEX_DATA_CORRUPTED, HttpStatus.BAD_REQUEST);
    }
    List<SearchDocumentResponse> documents = responseUtils.convertLuceneDocumentsToResponseDocumentsPage(searchResult
        .getDocs(), false);
    // The id resolved from the token is returned to the client together with the results.
    return new SearchResultDTO(indexId, pageSize, currentPage, searchResult.getTotalHits(), null, null, documents);
  }

  /**
   * Lists the names stored as review authors in the index with the given id.
   */
  @Operation(
      description = "Queries all the in review authors from index.",
      operationId = "getInReviewAuthors",
      tags = {"dita/authors"}
  )
  @ApiResponses(value = {
      @ApiResponse(
          responseCode = "200",
          description = "Returns the in review authors.",
          content = {@Content(mediaType = "application/json", schema = @Schema(implementation = ReviewAuthorsDTO.class))}),
      @ApiResponse(responseCode = "404", description = "Index ID not found.", content = @Content),
      @ApiResponse(responseCode = "400", description = ApiExceptionMessage.INDEX_DATA_CORRUPTED, content = @Content)
  })
  @ResponseStatus(value = HttpStatus.OK)
  @GetMapping(value = "/authors/{id}")
  public ReviewAuthorsDTO getReviewAuthorsByIndexId(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM, required = true)
      @PathVariable(value = "id")
      Long id
  ) throws IOException, ParseException {
    String[] allReviewAuthors = null;
    try {
      allReviewAuthors = indexesService.getAllReviewAuthorsByIndexId(id);
    } catch (IOException e) {
      // On a read failure the index record is loaded to decide which error fits.
      Index index = indexesService.getIndexById(id);
      // With the constant on the left, a null status compares as false and leads to the
      // corrupted-data error rather than a NullPointerException.
      if (IndexingStatus.IN_PROGRESS.equals(index.getStatus())) {
        throw new IndexInProgressException();
      }
      // Any index that is not being built is reported as holding corrupted data.
      throw new IndexerApiException(ApiExceptionMessage.INDEX_DATA_CORRUPTED, HttpStatus.BAD_REQUEST);
    }

    // The array from the service is wrapped as is, with no filtering or sorting here.
    return new ReviewAuthorsDTO(allReviewAuthors);
  }
}
