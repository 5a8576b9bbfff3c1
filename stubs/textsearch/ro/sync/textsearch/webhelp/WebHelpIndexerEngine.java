/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.KnnFloatVectorField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.VectorSimilarityFunction;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.KnnFloatVectorQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.InputSource;

import ro.sync.textsearch.DocumentCreator;
import ro.sync.textsearch.ErrorHandler;
import ro.sync.textsearch.IndexerEngine;
import ro.sync.textsearch.IndexingOptions;
import ro.sync.textsearch.SearchOptions;
import ro.sync.textsearch.SearchResult;
import ro.sync.textsearch.completion.CompletionOptions;
import ro.sync.textsearch.props.ResourcePropertiesProvider;
import ro.sync.textsearch.webhelp.converter.IContentConverter;
import ro.sync.textsearch.webhelp.embeddings.IEmbedding;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;
import ro.sync.textsearch.webhelp.faceting.FacetsConfigUtils;
import ro.sync.textsearch.xml.XMLOptions;

/**
 * Indexes the pages of a published WebHelp listed in its sitemap, with their metadata, facets and,
 * with semantic search on, the embeddings of their content (formats in stubs/README.md).
 */
public class WebHelpIndexerEngine extends IndexerEngine {

  private static final String KIND_SEMANTIC = "semantic";
  private static final String VECTOR = "__vector__";
  /** A page's meta element named "facet-DIMENSION" gives the comma separated values of a facet. */
  private static final String FACET_META_PREFIX = "facet-";
  /** Lines of converted content per embedded chunk. */
  private static final int CHUNK_LINES = 10;
  /** Chunks per embeddings request. */
  private static final int EMBEDDING_BATCH = 16;
  /** Chunks looked at for a semantic search. */
  private static final int SEMANTIC_CANDIDATES = 50;

  private final Map<URL, Long> siteMapResources;
  private final List<String> ignoredElements;
  private final IEmbeddingProvider embeddingProvider;
  /** Searches hold the read lock, the index swap the write lock. */
  private final ReentrantReadWriteLock lock;

  /**
   * An engine for a folder no search reads, such as a temporary index.
   *
   * @param indexDir The index folder.
   * @param xmlOptions How XML files are parsed.
   * @param indexingOptions The indexing options, with the taxonomy folder and facets configuration.
   * @param siteMapResources The pages and their last modification times.
   * @param ignoredElements CSS selectors of the page parts left out.
   * @param embeddingProvider Makes the embeddings; may be null.
   */
  public WebHelpIndexerEngine(File indexDir, XMLOptions xmlOptions, IndexingOptions indexingOptions,
      Map<URL, Long> siteMapResources, List<String> ignoredElements, IEmbeddingProvider embeddingProvider) {
    this(indexDir, xmlOptions, indexingOptions, siteMapResources, ignoredElements, embeddingProvider,
        new ReentrantReadWriteLock());
  }

  /**
   * An engine sharing the index's read/write lock.
   *
   * @param indexDir The index folder.
   * @param xmlOptions How XML files are parsed.
   * @param indexingOptions The indexing options, with the taxonomy folder.
   * @param siteMapResources The pages and their last modification times; may be null for searching.
   * @param ignoredElements CSS selectors of the page parts left out; may be null for searching.
   * @param embeddingProvider Makes the embeddings; may be null.
   * @param lock The index's lock.
   */
  public WebHelpIndexerEngine(File indexDir, XMLOptions xmlOptions, IndexingOptions indexingOptions,
      Map<URL, Long> siteMapResources, List<String> ignoredElements, IEmbeddingProvider embeddingProvider,
      ReentrantReadWriteLock lock) {
    super(indexDir, xmlOptions, indexingOptions);
    this.siteMapResources = siteMapResources;
    this.ignoredElements = ignoredElements;
    this.embeddingProvider = embeddingProvider;
    this.lock = lock;
  }

  private boolean semanticSearchEnabled() {
    return embeddingProvider != null && embeddingProvider.isSemanticSearchEnabled();
  }

  /**
   * Indexes the sitemap's pages.
   *
   * @param propertiesProvider The pages' properties.
   * @param errorHandler Receives the pages that fail and the progress messages.
   * @param contentConverter Converts the pages for the embeddings.
   * @return How many pages went each way; a page whose content the converter refuses is indexed as
   *     text and also counted as a content error.
   * @throws IOException When the index cannot be written, or indexing was stopped.
   */
  public Map<IndexingResult, Integer> index(ResourcePropertiesProvider propertiesProvider, ErrorHandler errorHandler,
      IContentConverter contentConverter) throws IOException {
    Map<IndexingResult, Integer> counts = newCounts();
    File taxonomyDir = indexingOptions.getTaxonomyDirectoryFile();
    FacetsConfig facetsConfig = taxonomyDir == null ? null : indexingOptions.getFacetsConfig();
    Charset charset = indexingOptions.getEncodingForNonXMLFiles() == null ? StandardCharsets.UTF_8
        : Charset.forName(indexingOptions.getEncodingForNonXMLFiles());
    List<URL> pages = new ArrayList<>(siteMapResources.keySet());
    pages.sort(Comparator.comparing(URL::toString));
    try (Directory dir = FSDirectory.open(indexDir.toPath()); IndexWriter writer = openWriter(dir);
        Directory taxonomyStore = facetsConfig == null ? null : FSDirectory.open(taxonomyDir.toPath());
        DirectoryTaxonomyWriter taxonomy = taxonomyStore == null ? null : new DirectoryTaxonomyWriter(taxonomyStore)) {
      for (URL url : pages) {
        checkStopped();
        if (isIgnored(url.getPath())) {
          counts.merge(IndexingResult.SKIPPED, 1, Integer::sum);
          continue;
        }
        byte[] content;
        try (InputStream in = url.openStream()) {
          content = in.readAllBytes();
        } catch (IOException e) {
          errorHandler.error(url, e);
          counts.merge(IndexingResult.SKIPPED_CONTENT_ERROR, 1, Integer::sum);
          continue;
        }
        errorHandler.log("Indexing " + url);
        List<Document> docs = new ArrayList<>();
        docs.add(pageDocument(url, new String(content, charset), content, facetsConfig, taxonomy));
        if (semanticSearchEnabled() && contentConverter != null) {
          try {
            InputSource source = new InputSource(new ByteArrayInputStream(content));
            source.setSystemId(url.toString());
            source.setEncoding(charset.name());
            docs.addAll(vectorDocuments(url.toString(), contentConverter.getConvertedContent(source)));
          } catch (DocumentCreator.ParseException | URISyntaxException e) {
            errorHandler.warning(url, e);
            counts.merge(IndexingResult.SKIPPED_CONTENT_ERROR, 1, Integer::sum);
          }
        }
        writer.updateDocuments(new Term(URI, url.toString()), docs);
        counts.merge(IndexingResult.UPDATED, 1, Integer::sum);
      }
      if (taxonomy != null) {
        taxonomy.commit();
      }
      writer.commit();
    }
    return counts;
  }

  /**
   * The page's document: text without the ignored elements, title, metadata and facets.
   */
  private Document pageDocument(URL url, String html, byte[] content, FacetsConfig facetsConfig,
      DirectoryTaxonomyWriter taxonomy) throws IOException {
    String uri = url.toString();
    org.jsoup.nodes.Document page = Jsoup.parse(html, uri);
    for (String selector : ignoredElements) {
      if (!selector.isBlank()) {
        page.select(selector.trim()).remove();
      }
    }
    String path = url.getPath();
    String fileName = path.substring(path.lastIndexOf('/') + 1);
    String title = page.title().isBlank() ? fileName : page.title();
    Document doc = contentDocument(uri, fileName, title, page.body() == null ? "" : page.body().text(), hash(content));
    for (Element meta : page.select("meta[name][content]")) {
      String name = meta.attr("name");
      doc.add(new StoredField("__meta_" + name.replace('-', '_') + "__", meta.attr("content")));
      if (name.startsWith(FACET_META_PREFIX) && facetsConfig != null) {
        for (String value : meta.attr("content").split(",")) {
          if (!value.isBlank()) {
            doc.add(new FacetField(name.substring(FACET_META_PREFIX.length()), value.trim()));
          }
        }
      }
    }
    return facetsConfig == null ? doc : facetsConfig.build(taxonomy, doc);
  }

  /**
   * Cuts the converted content into chunks and stores the vector of each.
   */
  private List<Document> vectorDocuments(String uri, String convertedContent) {
    List<String> lines = convertedContent.lines().map(String::strip)
        .filter(line -> !line.isEmpty() && !"---".equals(line)).collect(Collectors.toList());
    List<String> chunks = new ArrayList<>();
    for (int i = 0; i < lines.size(); i += CHUNK_LINES) {
      chunks.add(String.join("\n", lines.subList(i, Math.min(lines.size(), i + CHUNK_LINES))));
    }
    List<Document> docs = new ArrayList<>();
    for (int i = 0; i < chunks.size(); i += EMBEDDING_BATCH) {
      List<? extends IEmbedding> embeddings =
          embeddingProvider.createEmbeddings(chunks.subList(i, Math.min(chunks.size(), i + EMBEDDING_BATCH)));
      if (embeddings == null) {
        continue;
      }
      for (IEmbedding embedding : embeddings) {
        if (isNonZero(embedding.getVector())) {
          Document doc = new Document();
          doc.add(new StringField(URI, uri, Field.Store.YES));
          doc.add(new StringField("__kind__", KIND_SEMANTIC, Field.Store.NO));
          doc.add(new KnnFloatVectorField(VECTOR, embedding.getVector(), VectorSimilarityFunction.COSINE));
          docs.add(doc);
        }
      }
    }
    return docs;
  }

  private static boolean isNonZero(float[] vector) {
    if (vector != null) {
      for (float value : vector) {
        if (value != 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Searches the pages, under the index's read lock.
   *
   * @param query The query.
   * @param options The search options; the review, element type and resource options are not used.
   * @return The hits, with the facet counts when the index has a taxonomy.
   * @throws IOException When the index cannot be read.
   * @throws ParseException When the query is wrong.
   */
  @Override
  public SearchResult search(String query, SearchOptions options) throws IOException, ParseException {
    lock.readLock().lock();
    File taxonomyDir = indexingOptions.getTaxonomyDirectoryFile();
    FacetsConfig config = FacetsConfigUtils.getFacetsConfig(taxonomyDir);
    try (Directory dir = FSDirectory.open(indexDir.toPath()); DirectoryReader reader = DirectoryReader.open(dir);
        Directory taxonomyStore = taxonomyDir == null ? null : FSDirectory.open(taxonomyDir.toPath());
        TaxonomyReader taxonomy = taxonomyStore == null || !DirectoryReader.indexExists(taxonomyStore) ? null
            : new DirectoryTaxonomyReader(taxonomyStore)) {
      Extras extras = new Extras();
      extras.reviewAware = false;
      List<String[]> facetFilter = parseFacetFilter(options.getFacets());
      if (!facetFilter.isEmpty()) {
        extras.drillDown = q -> {
          DrillDownQuery drillDown = new DrillDownQuery(config, q);
          facetFilter.forEach(f -> drillDown.add(f[0], f[1]));
          return drillDown;
        };
      }
      if (taxonomy != null) {
        String kept = readCommitData(dir).get(COMMIT_FACETS);
        Set<String> keptFacets = kept == null ? null : Set.of(kept.split(","));
        extras.facetCounter = (searcher, q) -> countFacets(searcher, q, taxonomy, config, keptFacets);
      }
      if (semanticSearchEnabled()) {
        extras.semanticMatcher = this::semanticMatches;
      }
      return search(reader, query, options, extras);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * @return The "dimension:value" pairs of the facet filter, joined by ';'.
   */
  private static List<String[]> parseFacetFilter(String facets) {
    List<String[]> filter = new ArrayList<>();
    if (facets != null) {
      for (String pair : facets.split(";")) {
        int colon = pair.indexOf(':');
        if (colon > 0) {
          filter.add(new String[] {pair.substring(0, colon).trim(), pair.substring(colon + 1).trim()});
        }
      }
    }
    return filter;
  }

  private static Map<String, Integer> countFacets(IndexSearcher searcher, Query query, TaxonomyReader taxonomy,
      FacetsConfig config, Set<String> keptFacets) throws IOException {
    FacetsCollector collector = new FacetsCollector();
    FacetsCollector.search(searcher, query, 1, collector);
    Map<String, Integer> counts = new TreeMap<>();
    for (FacetResult result : new FastTaxonomyFacetCounts(taxonomy, config, collector).getAllDims(1000)) {
      if (keptFacets == null || keptFacets.contains(result.dim)) {
        for (LabelAndValue value : result.labelValues) {
          counts.put(result.dim + ":" + value.label, value.value.intValue());
        }
      }
    }
    return counts;
  }

  /**
   * @return The URIs of the pages with a chunk whose cosine similarity to the query reaches the threshold.
   */
  private List<String> semanticMatches(IndexSearcher searcher, String query) throws IOException {
    List<? extends IEmbedding> embeddings = embeddingProvider.createEmbeddings(List.of(query));
    Set<String> uris = new LinkedHashSet<>();
    if (embeddings != null && !embeddings.isEmpty() && isNonZero(embeddings.get(0).getVector())) {
      float threshold = embeddingProvider.getSemanticSearchSimilarityThreshold();
      Query knn = new KnnFloatVectorQuery(VECTOR, embeddings.get(0).getVector(), SEMANTIC_CANDIDATES);
      for (ScoreDoc hit : searcher.search(knn, SEMANTIC_CANDIDATES).scoreDocs) {
        // The cosine score is (1 + cosine) / 2.
        if (2 * hit.score - 1 >= threshold) {
          uris.add(searcher.getIndexReader().storedFields().document(hit.doc).get(URI));
        }
      }
    }
    return new ArrayList<>(uris);
  }

  /**
   * Completes the last word of a prefix with the words of the index, the most frequent first.
   *
   * @param prefix The text typed so far.
   * @param options The completion options.
   * @return The completions; none when the last word is shorter than the minimum prefix size.
   * @throws IOException When the index cannot be read.
   */
  public List<SearchSuggestion> getSearchSuggestions(String prefix, CompletionOptions options) throws IOException {
    int cut = prefix.lastIndexOf(' ') + 1;
    String head = prefix.substring(0, cut);
    String last = prefix.substring(cut).toLowerCase(Locale.ROOT);
    if (last.length() < options.getMinimumPrefixSize()) {
      return List.of();
    }
    lock.readLock().lock();
    try (Directory dir = FSDirectory.open(indexDir.toPath()); DirectoryReader reader = DirectoryReader.open(dir)) {
      return wordsStartingWith(reader, last).entrySet().stream()
          .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
          .limit(options.getMaximumSuggestions())
          .map(e -> new SearchSuggestion(head + e.getKey(), (float) e.getValue()))
          .collect(Collectors.toList());
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Records in the index the facets the facets file names, so the counts show only those.
   *
   * @throws IOException When the facets file or the index cannot be read or written.
   */
  public void filterFacets() throws IOException {
    List<String> names = FacetsConfigUtils.readFacetNames(indexingOptions.getTaxonomyDirectoryFile());
    if (names == null) {
      return;
    }
    try (Directory dir = FSDirectory.open(indexDir.toPath()); IndexWriter writer = openWriter(dir)) {
      Map<String, String> data = new HashMap<>();
      writer.getLiveCommitData().forEach(e -> data.put(e.getKey(), e.getValue()));
      data.put(COMMIT_FACETS, String.join(",", names));
      writer.setLiveCommitData(data.entrySet(), true);
      writer.commit();
    }
  }

  /**
   * Replaces this engine's index folder with the given one, under the index's write lock.
   *
   * @param source The folder of the new index; it is moved.
   * @throws IOException When the folders cannot be changed.
   */
  public void replaceIndexFromSource(File source) throws IOException {
    lock.writeLock().lock();
    try {
      Path target = indexDir.toPath();
      if (Files.exists(target)) {
        try (Stream<Path> walk = Files.walk(target)) {
          for (Path path : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
            Files.delete(path);
          }
        }
      }
      Files.createDirectories(target.getParent());
      Files.move(source.toPath(), target);
    } finally {
      lock.writeLock().unlock();
    }
  }
}
