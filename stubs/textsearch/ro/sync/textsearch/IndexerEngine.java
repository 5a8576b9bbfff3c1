/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.ar.ArabicAnalyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.cz.CzechAnalyzer;
import org.apache.lucene.analysis.da.DanishAnalyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.el.GreekAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.es.SpanishAnalyzer;
import org.apache.lucene.analysis.fi.FinnishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.hu.HungarianAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.no.NorwegianAnalyzer;
import org.apache.lucene.analysis.pt.PortugueseAnalyzer;
import org.apache.lucene.analysis.ro.RomanianAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.sv.SwedishAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tr.TurkishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexFileNames;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

import ro.sync.textsearch.xml.XMLOptions;

/**
 * Searches an index folder; see {@link IndexerEngineAuthorized} and
 * {@link ro.sync.textsearch.webhelp.WebHelpIndexerEngine} for the indexing.
 */
public class IndexerEngine {

  /**
   * How a resource went.
   */
  public enum IndexingResult {
    /** Written to the index. */
    UPDATED,
    /** Left as it was: unchanged or ignored. */
    SKIPPED,
    /** Its content could not be read or recognized. */
    SKIPPED_CONTENT_ERROR
  }

  /** The version of the index layout, recorded in each commit. */
  protected static final String FORMAT_VERSION = "1";
  /** The keys of the commit user data. */
  protected static final String COMMIT_FORMAT = "format";
  protected static final String COMMIT_OPTIONS = "options";
  protected static final String COMMIT_FACETS = "facets";

  /** The field names; those between double underscores are the engine's own. */
  public static final String URI = "__uri__";
  static final String LC_URI = "__lc_uri__";
  static final String FILE_NAME = "__file_name__";
  static final String LC_FILE_NAME = "__lc_file_name__";
  public static final String TITLE = "__xml_title__";
  static final String REVIEW_TYPE = "__review_type__";
  static final String REVIEW_AUTHOR = "__review_author__";
  static final String LC_REVIEW_AUTHOR = "__lc_review_author__";
  static final String REVIEW_DATE = "__review_date__";
  static final String REVIEW_DATE_POINT = "__review_date_point__";
  public static final String TEXT = "text";
  static final String WORDS = "__words__";
  static final String KIND = "__kind__";
  static final String HASH = "__hash__";
  static final String ELEMENT_PREFIX = "__el__";
  static final String NULL_REVIEW_TYPE = "<NULL>";
  static final String KIND_CONTENT = "content";
  static final String KIND_REVIEW = "review";
  /** Fields kept in the index for its own use, never returned with a hit. */
  private static final Set<String> PRIVATE_FIELDS = Set.of(KIND, HASH);

  /** The analyzers by language code; an unknown code is analysed as English. */
  private static final Map<String, Class<? extends Analyzer>> ANALYZERS = new TreeMap<>();

  static {
    ANALYZERS.put("ar", ArabicAnalyzer.class);
    ANALYZERS.put("cs", CzechAnalyzer.class);
    ANALYZERS.put("da", DanishAnalyzer.class);
    ANALYZERS.put("de", GermanAnalyzer.class);
    ANALYZERS.put("el", GreekAnalyzer.class);
    ANALYZERS.put("en", EnglishAnalyzer.class);
    ANALYZERS.put("es", SpanishAnalyzer.class);
    ANALYZERS.put("fi", FinnishAnalyzer.class);
    ANALYZERS.put("fr", FrenchAnalyzer.class);
    ANALYZERS.put("hu", HungarianAnalyzer.class);
    ANALYZERS.put("it", ItalianAnalyzer.class);
    ANALYZERS.put("ja", CJKAnalyzer.class);
    ANALYZERS.put("ko", CJKAnalyzer.class);
    ANALYZERS.put("nl", DutchAnalyzer.class);
    ANALYZERS.put("no", NorwegianAnalyzer.class);
    ANALYZERS.put("pt", PortugueseAnalyzer.class);
    ANALYZERS.put("ro", RomanianAnalyzer.class);
    ANALYZERS.put("ru", RussianAnalyzer.class);
    ANALYZERS.put("sv", SwedishAnalyzer.class);
    ANALYZERS.put("tr", TurkishAnalyzer.class);
    ANALYZERS.put("zh", CJKAnalyzer.class);
  }

  /** The index folder. */
  protected final File indexDir;
  /** How XML files are parsed. */
  protected final XMLOptions xmlOptions;
  /** The indexing options. */
  protected final IndexingOptions indexingOptions;
  /** Analyses the text and title fields. */
  protected final Analyzer languageAnalyzer;
  /** Analyses every field: the plain words field without stemming, the rest by language. */
  protected final Analyzer analyzer;
  /** Set by {@link #close()}; indexing stops at the next resource. */
  protected volatile boolean closed;

  /**
   * @param indexDir The index folder.
   * @param xmlOptions How XML files are parsed.
   * @param indexingOptions The indexing options; they choose the analyzer.
   */
  public IndexerEngine(File indexDir, XMLOptions xmlOptions, IndexingOptions indexingOptions) {
    this.indexDir = indexDir;
    this.xmlOptions = xmlOptions;
    this.indexingOptions = indexingOptions;
    String lang = indexingOptions == null || indexingOptions.getLang() == null ? "en"
        : indexingOptions.getLang().toLowerCase(Locale.ROOT);
    List<String> stopWords = indexingOptions == null ? List.of() : indexingOptions.sortedStopWords();
    this.languageAnalyzer = newAnalyzer(ANALYZERS.getOrDefault(lang, EnglishAnalyzer.class), stopWords);
    CharArraySet stopSet = languageAnalyzer instanceof StopwordAnalyzerBase
        ? ((StopwordAnalyzerBase) languageAnalyzer).getStopwordSet()
        : stopWords.isEmpty() ? DutchAnalyzer.getDefaultStopSet() : new CharArraySet(stopWords, true);
    Analyzer words = new Analyzer() {
      @Override
      protected TokenStreamComponents createComponents(String fieldName) {
        Tokenizer source = new StandardTokenizer();
        TokenStream filtered = new StopFilter(new LowerCaseFilter(source), stopSet);
        return new TokenStreamComponents(source, filtered);
      }
    };
    this.analyzer = new PerFieldAnalyzerWrapper(languageAnalyzer, Map.of(WORDS, words));
  }

  /**
   * @return The language analyzer, with its default stop words or the given ones.
   */
  private static Analyzer newAnalyzer(Class<? extends Analyzer> type, List<String> stopWords) {
    try {
      return stopWords.isEmpty() ? type.getConstructor().newInstance()
          : type.getConstructor(CharArraySet.class).newInstance(new CharArraySet(stopWords, true));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return The language codes that have their own analyzer.
   */
  public static String[] getSupportedLanguages() {
    return ANALYZERS.keySet().toArray(new String[0]);
  }

  /**
   * Searches the index.
   *
   * @param query The query, in the classic Lucene syntax.
   * @param options The search options.
   * @return The hits.
   * @throws IOException When the index cannot be read.
   * @throws ParseException When the query is wrong.
   */
  public SearchResult search(String query, SearchOptions options) throws IOException, ParseException {
    try (Directory dir = FSDirectory.open(indexDir.toPath()); DirectoryReader reader = DirectoryReader.open(dir)) {
      return search(reader, query, options, new Extras());
    }
  }

  /**
   * What a WebHelp search adds to the plain one.
   */
  protected static class Extras {
    /** Plain search options. */
    public Extras() {
    }

    /** Whether the review, element type and resource filters apply. */
    public boolean reviewAware = true;
    /** Wraps the query, for the facet filter. */
    public Function<Query, Query> drillDown = Function.identity();
    /** Counts the facet values of the hits; may be null. */
    public FacetCounter facetCounter;
    /** Finds the pages near the query's meaning; may be null. */
    public SemanticMatcher semanticMatcher;
  }

  /** Counts the facet values of a query's hits. */
  protected interface FacetCounter {
    Map<String, Integer> count(IndexSearcher searcher, Query query) throws IOException;
  }

  /** Finds the URIs of the pages near the query's meaning, best first. */
  protected interface SemanticMatcher {
    List<String> match(IndexSearcher searcher, String query) throws IOException;
  }

  /**
   * Runs a search on an open reader.
   */
  protected SearchResult search(IndexReader reader, String query, SearchOptions options, Extras extras)
      throws IOException, ParseException {
    IndexSearcher searcher = new IndexSearcher(reader);
    Query textQuery = parse(query, options, extras.reviewAware);
    BooleanQuery.Builder builder = new BooleanQuery.Builder().add(textQuery, Occur.MUST);
    addFilters(builder, options, extras.reviewAware);
    Query filtered = extras.drillDown.apply(builder.build());

    int total = searcher.count(filtered);
    TopDocs top = searcher.search(filtered, Math.max(1, options.getMaximumHitsNumber()));
    List<Integer> hits = new ArrayList<>();
    Set<String> hitUris = new LinkedHashSet<>();
    for (ScoreDoc scoreDoc : top.scoreDocs) {
      hits.add(scoreDoc.doc);
    }
    if (extras.semanticMatcher != null) {
      for (int doc : hits) {
        hitUris.add(reader.storedFields().document(doc).get(URI));
      }
      for (String uri : extras.semanticMatcher.match(searcher, query)) {
        if (hitUris.add(uri)) {
          Query page = new BooleanQuery.Builder().add(new TermQuery(new Term(URI, uri)), Occur.FILTER)
              .add(extras.drillDown.apply(kindQuery(KIND_CONTENT)), Occur.FILTER).build();
          TopDocs found = searcher.search(page, 1);
          if (found.scoreDocs.length > 0) {
            hits.add(found.scoreDocs[0].doc);
            total++;
          }
        }
      }
    }

    int from = options.isPagination() ? Math.max(0, (options.getCurrentPage() - 1) * options.getPageSize()) : 0;
    int to = options.isPagination() ? Math.min(hits.size(), from + options.getPageSize()) : hits.size();
    List<Document> docs = new ArrayList<>();
    Highlighter highlighter = null;
    if (options.isHighlighting()) {
      highlighter = new Highlighter(
          new SimpleHTMLFormatter(nullToEmpty(options.getHighlightStartTag()), nullToEmpty(options.getHighlightEndTag())),
          new QueryScorer(textQuery, TEXT));
      highlighter.setMaxDocCharsToAnalyze(options.getHighlightMaximumDocCharsToAnanlyze());
    }
    for (int i = from; i < to; i++) {
      boolean highlight = highlighter != null && i - from < options.getHighlightMaximumHitsNumber();
      docs.add(toHit(reader.storedFields().document(hits.get(i)), highlight ? highlighter : null));
    }
    Map<String, Integer> facetCounts = extras.facetCounter == null ? null : extras.facetCounter.count(searcher, filtered);
    return new SearchResult(docs.toArray(new Document[0]), total, query, cleanTokens(query), facetCounts);
  }

  private static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  /**
   * Parses the query over the fields the scope and the element filter choose; without exact
   * search every word also matches the words it starts.
   */
  private Query parse(String query, SearchOptions options, boolean reviewAware) throws ParseException {
    String[] fields;
    Map<String, Float> boosts = new HashMap<>();
    if (options.getSearchScope() == SearchOptions.SearchScope.IN_LABEL) {
      fields = new String[] {TITLE};
    } else if (reviewAware && options.getElementTypeFilter() != null && !options.getElementTypeFilter().isEmpty()) {
      fields = options.getElementTypeFilter().stream().map(type -> ELEMENT_PREFIX + type).toArray(String[]::new);
    } else {
      fields = new String[] {TEXT, TITLE};
      if (options.isAdvancedScoring()) {
        boosts.put(TITLE, 2f);
      }
    }
    boolean exact = options.isExactSearch();
    QueryParser parser = new MultiFieldQueryParser(fields, languageAnalyzer, boosts) {
      @Override
      protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException {
        Query q = super.getFieldQuery(field, queryText, quoted);
        return exact || quoted || q == null ? q : withPrefixes(q);
      }
    };
    parser.setDefaultOperator(options.getDefaultJoinOperator() == SearchOptions.DefaultJoinOperator.OR
        ? QueryParser.Operator.OR : QueryParser.Operator.AND);
    return parser.parse(query);
  }

  /**
   * Lets each term also match the longer words it starts.
   */
  private static Query withPrefixes(Query q) {
    if (q instanceof TermQuery) {
      return new BooleanQuery.Builder().add(q, Occur.SHOULD)
          .add(new PrefixQuery(((TermQuery) q).getTerm()), Occur.SHOULD).build();
    } else if (q instanceof BoostQuery) {
      BoostQuery boost = (BoostQuery) q;
      return new BoostQuery(withPrefixes(boost.getQuery()), boost.getBoost());
    } else if (q instanceof BooleanQuery) {
      BooleanQuery bq = (BooleanQuery) q;
      BooleanQuery.Builder builder = new BooleanQuery.Builder().setMinimumNumberShouldMatch(bq.getMinimumNumberShouldMatch());
      for (BooleanClause clause : bq.clauses()) {
        builder.add(withPrefixes(clause.getQuery()), clause.getOccur());
      }
      return builder.build();
    }
    return q;
  }

  private static Query kindQuery(String kind) {
    return new TermQuery(new Term(KIND, kind));
  }

  /**
   * Adds the filters of the review, resource and selection options.
   */
  private static void addFilters(BooleanQuery.Builder builder, SearchOptions options, boolean reviewAware) {
    if (!reviewAware) {
      builder.add(kindQuery(KIND_CONTENT), Occur.FILTER);
      return;
    }
    boolean reviewsOnly = options.getReviewType() != null || options.getReviewAuthorName() != null
        || options.getReviewRecentThan() != -1;
    if (reviewsOnly) {
      builder.add(kindQuery(KIND_REVIEW), Occur.FILTER);
    } else {
      builder.add(new BooleanQuery.Builder().add(kindQuery(KIND_CONTENT), Occur.SHOULD)
          .add(kindQuery(KIND_REVIEW), Occur.SHOULD).build(), Occur.FILTER);
    }
    if (options.getReviewType() != null) {
      builder.add(new TermQuery(new Term(REVIEW_TYPE, options.getReviewType().name())), Occur.FILTER);
    }
    if (options.getReviewAuthorName() != null) {
      builder.add(new TermQuery(new Term(LC_REVIEW_AUTHOR, options.getReviewAuthorName().toLowerCase(Locale.ROOT))),
          Occur.FILTER);
    }
    if (options.getReviewRecentThan() != -1) {
      builder.add(LongPoint.newRangeQuery(REVIEW_DATE_POINT, options.getReviewRecentThan(), Long.MAX_VALUE),
          Occur.FILTER);
    }
    if (options.getResourceURLFilter() != null && !options.getResourceURLFilter().isEmpty()) {
      builder.add(new WildcardQuery(new Term(LC_URI, "*" + options.getResourceURLFilter().toLowerCase(Locale.ROOT) + "*")),
          Occur.FILTER);
    }
    if (options.getSelectedResources() != null && !options.getSelectedResources().isEmpty()) {
      BooleanQuery.Builder selected = new BooleanQuery.Builder();
      options.getSelectedResources().forEach(uri -> selected.add(new TermQuery(new Term(URI, uri)), Occur.SHOULD));
      builder.add(selected.build(), Occur.FILTER);
    }
  }

  /**
   * Copies the public stored fields of a hit, its text highlighted when asked.
   */
  private Document toHit(Document stored, Highlighter highlighter) throws IOException {
    Document hit = new Document();
    for (IndexableField field : stored.getFields()) {
      if (PRIVATE_FIELDS.contains(field.name())) {
        continue;
      }
      String value = field.stringValue();
      if (highlighter != null && TEXT.equals(field.name())) {
        try {
          String fragments = highlighter.getBestFragments(languageAnalyzer.tokenStream(TEXT, value), value, 3, " ... ");
          value = fragments.isEmpty() ? value : fragments;
        } catch (InvalidTokenOffsetsException e) {
          throw new IOException(e);
        }
      }
      hit.add(new StoredField(field.name(), value));
    }
    return hit;
  }

  /**
   * @return The plain words of the query, lower case, without operators and stop words.
   */
  protected Set<String> cleanTokens(String query) throws IOException {
    Set<String> tokens = new LinkedHashSet<>();
    String text = query.replaceAll("\\b(AND|OR|NOT)\\b", " ").replaceAll("\\b\\w+:", " ");
    try (TokenStream stream = analyzer.tokenStream(WORDS, text)) {
      CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
      stream.reset();
      while (stream.incrementToken()) {
        tokens.add(term.toString());
      }
      stream.end();
    }
    return tokens;
  }

  /**
   * Opens a writer that records the format and the options with each commit; an index that cannot
   * be read is started anew.
   */
  protected IndexWriter openWriter(Directory dir) throws IOException {
    if (DirectoryReader.indexExists(dir) && !canRead(dir)) {
      for (String file : dir.listAll()) {
        if (file.startsWith(IndexFileNames.SEGMENTS)) {
          dir.deleteFile(file);
        }
      }
    }
    IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(analyzer));
    Map<String, String> data = new HashMap<>(readCommitData(dir));
    data.put(COMMIT_FORMAT, FORMAT_VERSION);
    data.put(COMMIT_OPTIONS, indexingOptions.signature());
    writer.setLiveCommitData(data.entrySet(), true);
    return writer;
  }

  /**
   * @return true when the index of the folder can be opened.
   */
  protected static boolean canRead(Directory dir) {
    try {
      DirectoryReader.open(dir).close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * @return The user data of the last commit; empty without an index.
   */
  protected static Map<String, String> readCommitData(Directory dir) throws IOException {
    return DirectoryReader.indexExists(dir) ? SegmentInfos.readLatestCommit(dir).getUserData() : Map.of();
  }

  /**
   * Stops the indexing in progress at the next resource.
   *
   * @throws IOException Never here.
   */
  public void close() throws IOException {
    closed = true;
  }

  /**
   * @throws IOException When indexing was stopped by {@link #close()} or an interrupt.
   */
  protected void checkStopped() throws IOException {
    if (closed || Thread.currentThread().isInterrupted()) {
      throw new IOException("Indexing was stopped.");
    }
  }

  /**
   * @return true when the comma separated ignore patterns match the resource's file name or path.
   */
  protected boolean isIgnored(String path) {
    String patterns = indexingOptions.getIgnorePatterns();
    if (patterns == null || patterns.isBlank()) {
      return false;
    }
    String name = path.substring(path.lastIndexOf('/') + 1);
    return Arrays.stream(patterns.split(",")).map(String::trim).filter(p -> !p.isEmpty())
        .map(p -> FileSystems.getDefault().getPathMatcher("glob:" + p))
        .anyMatch(m -> m.matches(Paths.get(name)) || m.matches(Paths.get(path.replaceFirst("^/+", ""))));
  }

  /**
   * @return A new count of each indexing result, all 0.
   */
  protected static Map<IndexingResult, Integer> newCounts() {
    Map<IndexingResult, Integer> counts = new EnumMap<>(IndexingResult.class);
    for (IndexingResult result : IndexingResult.values()) {
      counts.put(result, 0);
    }
    return counts;
  }

  /**
   * Builds the document of a resource's content, with the fields the response code reads.
   */
  protected Document contentDocument(String uri, String fileName, String title, String text, String hash) {
    Document doc = resourceDocument(uri, fileName, title);
    doc.add(new StringField(KIND, KIND_CONTENT, Field.Store.NO));
    doc.add(new StringField(REVIEW_TYPE, NULL_REVIEW_TYPE, Field.Store.YES));
    if (indexingOptions.isIndexingContent()) {
      doc.add(new ro.sync.textsearch.fields.StoredTextField(TEXT, text));
    }
    doc.add(new TextField(WORDS, title + "\n" + (indexingOptions.isIndexingContent() ? text : ""), Field.Store.NO));
    doc.add(new StoredField(HASH, hash));
    return doc;
  }

  /**
   * The fields every document of a resource has.
   */
  protected static Document resourceDocument(String uri, String fileName, String title) {
    Document doc = new Document();
    doc.add(new StringField(URI, uri, Field.Store.YES));
    doc.add(new StringField(LC_URI, uri.toLowerCase(Locale.ROOT), Field.Store.YES));
    doc.add(new StringField(FILE_NAME, fileName, Field.Store.YES));
    doc.add(new StringField(LC_FILE_NAME, fileName.toLowerCase(Locale.ROOT), Field.Store.YES));
    doc.add(new ro.sync.textsearch.fields.StoredTextField(TITLE, title));
    return doc;
  }

  /**
   * @return The SHA-1 of the content, in hex.
   */
  protected static String hash(byte[] content) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return The hash stored with the resource's content document, or null.
   */
  protected static String storedHash(IndexSearcher searcher, String uri) throws IOException {
    if (searcher == null) {
      return null;
    }
    Query q = new BooleanQuery.Builder().add(new TermQuery(new Term(URI, uri)), Occur.FILTER)
        .add(kindQuery(KIND_CONTENT), Occur.FILTER).build();
    TopDocs top = searcher.search(q, 1);
    return top.scoreDocs.length == 0 ? null
        : searcher.getIndexReader().storedFields().document(top.scoreDocs[0].doc).get(HASH);
  }

  /**
   * @return The distinct terms of a field, in order.
   */
  protected static List<String> terms(IndexReader reader, String field) throws IOException {
    List<String> values = new ArrayList<>();
    Terms terms = MultiTerms.getTerms(reader, field);
    if (terms != null) {
      TermsEnum it = terms.iterator();
      BytesRef term;
      while ((term = it.next()) != null) {
        values.add(term.utf8ToString());
      }
    }
    return values;
  }

  /**
   * @return The terms of the plain words field that start with the prefix, with their document counts.
   */
  protected static Map<String, Integer> wordsStartingWith(IndexReader reader, String prefix) throws IOException {
    Map<String, Integer> words = new LinkedHashMap<>();
    Terms terms = MultiTerms.getTerms(reader, WORDS);
    if (terms != null) {
      TermsEnum it = terms.iterator();
      if (it.seekCeil(new BytesRef(prefix)) != TermsEnum.SeekStatus.END) {
        do {
          String word = it.term().utf8ToString();
          if (!word.startsWith(prefix)) {
            break;
          }
          words.put(word, it.docFreq());
        } while (it.next() != null);
      }
    }
    return words;
  }
}
