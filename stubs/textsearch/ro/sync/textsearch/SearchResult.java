/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;

/**
 * The hits of a search.
 */
public class SearchResult {

  private final Document[] docs;
  private final int totalHits;
  private final Set<String> cleanSearchQueryTokens;
  private final Map<String, Integer> facetsToMatchingDocuments;

  /**
   * @param docs The hits returned.
   * @param totalHits The number of all hits.
   * @param searchQuery The query.
   * @param cleanSearchQueryTokens The analysed words of the query.
   */
  public SearchResult(Document[] docs, int totalHits, String searchQuery, Set<String> cleanSearchQueryTokens) {
    this(docs, totalHits, searchQuery, cleanSearchQueryTokens, null);
  }

  /**
   * @param docs The hits returned.
   * @param totalHits The number of all hits.
   * @param searchQuery The query.
   * @param cleanSearchQueryTokens The analysed words of the query.
   * @param facetsToMatchingDocuments "dimension:value" and the number of hits that have it.
   */
  public SearchResult(Document[] docs, int totalHits, String searchQuery, Set<String> cleanSearchQueryTokens,
      Map<String, Integer> facetsToMatchingDocuments) {
    this.docs = docs;
    this.totalHits = totalHits;
    this.cleanSearchQueryTokens = cleanSearchQueryTokens;
    this.facetsToMatchingDocuments = facetsToMatchingDocuments;
  }

  /**
   * @return The hits returned.
   */
  public Document[] getDocs() {
    return docs;
  }

  /**
   * @return The number of all hits.
   */
  public int getTotalHits() {
    return totalHits;
  }

  /**
   * @return The analysed words of the query.
   */
  public List<String> getCleanSearchQueryTokens() {
    return new ArrayList<>(cleanSearchQueryTokens == null ? Collections.emptySet() : cleanSearchQueryTokens);
  }

  /**
   * @return "dimension:value" and the number of hits that have it; null without facets.
   */
  public Map<String, Integer> getFacetsToMatchingDocuments() {
    return facetsToMatchingDocuments;
  }
}
