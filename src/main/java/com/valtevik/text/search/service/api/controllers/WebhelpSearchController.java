/*
 * Serves HTTP requests under /search/html that query WebHelp indexes by numeric ID. A POST to
 * /{id} runs a search in three steps. It reads the search scope from the query text and builds
 * SearchOptions from it and the paging and highlight parameters. When the scope is in-label, it
 * strips the label prefix from the query, passes the query to WebHelpIndexesService, and turns the
 * result into a SearchResultDTO through SearchResponseUtils. A GET to /{id}/completion-results
 * asks the same service for suggestions and maps each one to a CompletionResultDTO. Both endpoints
 * turn an IOException from the service into an IndexerApiException with status 400, and @Validated
 * makes Spring enforce the @NotBlank and @Min constraints on the parameters before either method
 * body runs.
 */
package com.valtevik.text.search.service.api.controllers;

import com.valtevik.text.search.service.api.controllers.dto.CompletionResultDTO;
import com.valtevik.text.search.service.api.controllers.dto.SearchOptionsConvertor;
import com.valtevik.text.search.service.api.controllers.dto.SearchResultDTO;
import com.valtevik.text.search.service.api.error.ApiExceptionMessage;
import com.valtevik.text.search.service.api.error.IndexerApiException;
import com.valtevik.text.search.service.api.services.WebHelpIndexesService;
import com.valtevik.text.search.service.indexer.search.SearchDocumentResponse;
import com.valtevik.text.search.service.indexer.search.SearchResponseUtils;
import com.valtevik.text.search.service.openapi.OpenAPIDescription;
import com.valtevik.text.search.service.util.SearchConstants;
import com.valtevik.text.search.service.util.SearchUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.apache.lucene.queryparser.classic.ParseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchResult;
import ro.sync.textsearch.webhelp.SearchSuggestion;

/**
 * The WebHelp indexes search controller.
 *
 */
@RestController
@RequestMapping("/search/html")
@Validated
public class WebhelpSearchController {

  /**
   * The WebHelp indexes service.
   */
  @Autowired
  private WebHelpIndexesService webhelpIndexesService;

  /**
   * The search response util class.
   */
  @Autowired
  private SearchResponseUtils responseUtils;

  /**
   * Query the index.
   *
   * @return The search results for HTML indexes.
   * 
   * @throws IOException
   * @throws ParseException
   */
  @Operation(description = "Queries the index.", operationId = "search", tags = {"search/html"})
  @PostMapping("/{id}")
  @ResponseStatus(HttpStatus.OK)
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Successful operation.",
          content = @Content(mediaType = "application/json",
              schema = @Schema(implementation = SearchResultDTO.class))),
      @ApiResponse(responseCode = "404", description = "Index ID not found.",
          content = @Content)})
  public SearchResultDTO search(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM,
          required = true) @PathVariable(value = "id") final Long id,
      @Parameter(description = OpenAPIDescription.SEARCH_QUERY_PARAM,
          required = true) @RequestParam(name = "searchQuery",
              required = true) @NotEmpty @NotBlank String searchQuery,
      @Parameter(description = OpenAPIDescription.CURRENT_PAGE_PARAM,
          required = true) @RequestParam(name = "currentPage",
              defaultValue = "1") @Min(value = 1) int currentPage,
      @Parameter(description = OpenAPIDescription.PAGE_SIZE_PARAM,
          required = true) @RequestParam(name = "pageSize",
              defaultValue = "10") @Min(value = 1) int pageSize,
      @Parameter(description = OpenAPIDescription.EXACT_SEARCH_PARAM,
          required = false) @RequestParam(name = "exactSearch",
              defaultValue = "false") boolean exactSearch,
      @Parameter(description = OpenAPIDescription.DEFAULT_JOIN_OPERATOR, required = false) @RequestParam(
          name = "defaultJoinOperator", defaultValue = "AND") SearchOptions.DefaultJoinOperator defaultJoinOperator,
      @Parameter(description = OpenAPIDescription.HIGHLIGHT_PARAM,
          required = false) @RequestParam(name = "highlight",
              defaultValue = "false") boolean highlight,
      @Parameter(description = OpenAPIDescription.HIGHLIGHT_START_TAG_PARAM,
          required = false) @RequestParam(name = "highlightStartTag",
              defaultValue = "") String highlightStartTag,
      @Parameter(description = OpenAPIDescription.HIGHLIGHT_END_TAG_PARAM,
          required = false) @RequestParam(name = "highlightEndTag",
              defaultValue = "") String highlightEndTag,
      @Parameter(
          description = OpenAPIDescription.HIGHLIGHT_MAX_HITS_NR_PARAM,
          required = false) @RequestParam(name = "highlightMaxHitNumber",
              defaultValue = "10") int highlightMaxHitNumber,
      @Parameter(description = OpenAPIDescription.FACETS_COLLECTION,
          required = false) @RequestParam(name = "facetsCollection",
              defaultValue = "") String facets)
      throws IOException, ParseException {

    // The scope is read from the query as Spring decoded it, and it drives both the search options
    // and the label-prefix removal below.
    final SearchOptions.SearchScope searchScope = SearchUtils.getSearchScope(searchQuery);
    // The third argument is pageSize * currentPage, so it grows with the requested page. For
    // example, currentPage 3 with pageSize 10 gives 30, which spans every hit up to the end of
    // that page. The scope is passed in as well, so later changes to the query text do not alter
    // it.
    final SearchOptions searchOptions =
        SearchOptionsConvertor.forWebHelp(exactSearch, defaultJoinOperator, pageSize * currentPage,
            currentPage, pageSize, highlight, highlightStartTag, highlightEndTag,
            highlightMaxHitNumber, facets, searchScope);

    // The null start value is never read. Either the service call assigns the field, or the catch
    // block throws before the result is used.
    SearchResult searchResult = null;
    // Spring has already decoded the request parameter, so a literal "%" or "+" is kept as sent.
    String query = searchQuery;
    // The prefix is stripped only for the in-label scope. The scope is already recorded in
    // searchOptions, so the service receives bare terms together with the scope.
    if (searchScope == SearchOptions.SearchScope.IN_LABEL) {
      // String.replace removes every occurrence of the prefix anywhere in the query, not only a
      // leading one.
      query = query.replace(SearchConstants.LABEL_PREFIX, SearchConstants.EMPTY_STRING);
    }
    // Only IOException is caught here. A ParseException from the service is not caught, so it
    // leaves the method through its throws clause.
    try {
      searchResult = webhelpIndexesService.search(id, query, searchOptions);
    } catch (IOException e) {
      throw new IndexerApiException(ApiExceptionMessage.INDEX_DATA_CORRUPTED,
          HttpStatus.BAD_REQUEST);
    }

    // totalHits counts every match in the index, while the documents below cover only the
    // requested page. A client can divide totalHits by pageSize to work out how many pages exist.
    int totalHits = searchResult.getTotalHits();
    List<SearchDocumentResponse> documents =
        responseUtils.convertLuceneDocumentsToResponseDocumentsPage(searchResult.getDocs(), true);
    // The id, pageSize and currentPage values are echoed back so the client can request the next
    // page. The clean query tokens and the facet-to-documents map are passed through from the
    // result unchanged.
    return new SearchResultDTO(id, pageSize, currentPage, totalHits,
        searchResult.getCleanSearchQueryTokens(), searchResult.getFacetsToMatchingDocuments(),
        documents);
  }

  /**
   * @param searchQuery the search query
   * @param id          the index ID
   * @return the search completion result
   */
  @GetMapping("/{id}/completion-results")
  @Operation(description = "Gets possible continuations that may follow the prefix text.",
      operationId = "search", tags = {"search/html"})
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Successful operation.",
          content = @Content(mediaType = "application/json",
              schema = @Schema(implementation = CompletionResultDTO.class))),
      @ApiResponse(responseCode = "404", description = "Index ID not found.",
          content = @Content)})
  public List<CompletionResultDTO> getCompletionResult(
      @Parameter(description = OpenAPIDescription.INDEX_ID_PARAM,
          required = true) @PathVariable(value = "id") final Long id,
      @Parameter(description = OpenAPIDescription.SEARCH_QUERY_PARAM,
          required = true) @RequestParam(name = "searchQuery",
              required = true) @NotEmpty @NotBlank String searchQuery) {

    // The null start value is never read, because the catch block below throws whenever the
    // assignment fails.
    List<SearchSuggestion> completionResults = null;
    try {
      // Corrupt index data is mapped to 400, and the query is taken as Spring decoded it, as in
      // search, so prefixes behave the same for both endpoints.
      completionResults = webhelpIndexesService.getCompletionResults(id, searchQuery);
    } catch (IOException e) {
      throw new IndexerApiException(ApiExceptionMessage.INDEX_DATA_CORRUPTED,
          HttpStatus.BAD_REQUEST);
    }

    // Each SearchSuggestion becomes one CompletionResultDTO that keeps only the score and the
    // suggestion text, in the order the service returned them. An empty list from the service
    // yields an empty JSON array.
    return completionResults.stream().map(
        completion -> new CompletionResultDTO(completion.getScore(), completion.getSuggestion()))
        .collect(Collectors.toList());
  }
}
