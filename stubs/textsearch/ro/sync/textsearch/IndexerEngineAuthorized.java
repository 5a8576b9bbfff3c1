/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.sync.basic.util.URLUtil;
import ro.sync.textsearch.props.ResourceProperties;
import ro.sync.textsearch.props.ResourcePropertiesProvider;
import ro.sync.textsearch.webhelp.converter.IContentConverter;
import ro.sync.textsearch.xml.XMLOptions;

/**
 * Indexes resources fetched with Basic credentials: XML files through the configured XML reader,
 * with their review items (see stubs/README.md), the others as text.
 */
public class IndexerEngineAuthorized extends IndexerEngine {

  /** The file extensions parsed as XML when the options are XML aware. */
  private static final Set<String> XML_EXTENSIONS = Set.of("xml", "dita", "ditamap", "ditaval", "xhtml");

  /** The review markup: a processing instruction with pseudo-attributes. */
  private static final String REVIEW_PI = "review";
  private static final Pattern PSEUDO_ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

  /** The Base64 of "user:password". */
  private final String authorization;

  /**
   * @param indexDir The index folder.
   * @param xmlOptions How XML files are parsed.
   * @param indexingOptions The indexing options.
   * @param authorization The Base64 of "user:password", sent as Basic credentials.
   */
  public IndexerEngineAuthorized(File indexDir, XMLOptions xmlOptions, IndexingOptions indexingOptions,
      String authorization) {
    super(indexDir, xmlOptions, indexingOptions);
    this.authorization = authorization;
  }

  /**
   * Indexes the resources; a resource whose content did not change since it was indexed is skipped
   * unless its properties force it.
   *
   * @param resources The resources.
   * @param propertiesProvider Their properties.
   * @param errorHandler Receives the resources that fail.
   * @param contentConverter Not used for these resources.
   * @return How many resources went each way.
   * @throws IOException When the index cannot be written, or indexing was stopped.
   */
  public Map<IndexingResult, Integer> index(Iterator<URL> resources, ResourcePropertiesProvider propertiesProvider,
      ErrorHandler errorHandler, IContentConverter contentConverter) throws IOException {
    Map<IndexingResult, Integer> counts = newCounts();
    try (Directory dir = FSDirectory.open(indexDir.toPath()); IndexWriter writer = openWriter(dir)) {
      try (DirectoryReader previous = DirectoryReader.open(writer)) {
        IndexSearcher searcher = new IndexSearcher(previous);
        while (resources.hasNext()) {
          checkStopped();
          URL url = resources.next();
          IndexingResult result = indexResource(writer, searcher, url, propertiesProvider.getProperties(url), errorHandler);
          counts.merge(result, 1, Integer::sum);
        }
      } catch (IOException e) {
        writer.rollback();
        throw e;
      }
      writer.commit();
    }
    return counts;
  }

  private IndexingResult indexResource(IndexWriter writer, IndexSearcher previous, URL url, ResourceProperties properties,
      ErrorHandler errorHandler) throws IOException {
    String uri = url.toString();
    String fileName = URLUtil.decodeURIComponent(url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
    if (isIgnored(URLUtil.decodeURIComponent(url.getPath()))) {
      writer.deleteDocuments(new Term(URI, uri));
      return IndexingResult.SKIPPED;
    }
    byte[] content;
    try {
      content = fetch(url);
    } catch (IOException e) {
      errorHandler.error(url, e);
      return IndexingResult.SKIPPED_CONTENT_ERROR;
    }
    String hash = hash(content);
    if (!properties.forceReindex() && hash.equals(storedHash(previous, uri))) {
      return IndexingResult.SKIPPED;
    }
    String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    int limit = indexingOptions.getXmlAwareContentSizeLimit();
    List<Document> docs = new ArrayList<>();
    if (indexingOptions.isXmlAware() && XML_EXTENSIONS.contains(extension) && (limit == -1 || content.length <= limit)) {
      XmlContent xml = new XmlContent();
      try {
        XMLReader reader = xmlOptions.getParserFactory().newXMLReader();
        reader.setContentHandler(xml);
        reader.setErrorHandler(xml);
        InputSource source = new InputSource(new ByteArrayInputStream(content));
        source.setSystemId(uri);
        reader.parse(source);
      } catch (SAXException e) {
        errorHandler.warning(url, e);
        return IndexingResult.SKIPPED_CONTENT_ERROR;
      }
      String title = xml.title.length() > 0 ? xml.title.toString().trim() : fileName;
      Document doc = contentDocument(uri, fileName, title, xml.text.toString().replaceAll("\\s+", " ").trim(), hash);
      xml.elementTexts.forEach((type, text) -> doc.add(new TextField(ELEMENT_PREFIX + type, text.toString(), Field.Store.NO)));
      docs.add(doc);
      for (Map<String, String> review : xml.reviews) {
        docs.add(reviewDocument(uri, fileName, title, review));
      }
    } else {
      Charset charset = indexingOptions.getEncodingForNonXMLFiles() == null ? StandardCharsets.UTF_8
          : Charset.forName(indexingOptions.getEncodingForNonXMLFiles());
      docs.add(contentDocument(uri, fileName, fileName, new String(content, charset), hash));
    }
    writer.updateDocuments(new Term(URI, uri), docs);
    return IndexingResult.UPDATED;
  }

  /**
   * A review item's own document: its type, author, date and text, with the resource's fields.
   */
  private static Document reviewDocument(String uri, String fileName, String title, Map<String, String> review) {
    Document doc = resourceDocument(uri, fileName, title);
    String type = review.getOrDefault("type", "COMMENT").toUpperCase(Locale.ROOT);
    String author = review.getOrDefault("author", "");
    long date = parseDate(review.get("date"));
    doc.add(new StringField(KIND, KIND_REVIEW, Field.Store.NO));
    doc.add(new StringField(REVIEW_TYPE, type, Field.Store.YES));
    doc.add(new StringField(REVIEW_AUTHOR, author, Field.Store.YES));
    doc.add(new StringField(LC_REVIEW_AUTHOR, author.toLowerCase(Locale.ROOT), Field.Store.NO));
    doc.add(new StoredField(REVIEW_DATE, String.valueOf(date)));
    doc.add(new LongPoint(REVIEW_DATE_POINT, date));
    String text = review.getOrDefault("text", "");
    doc.add(new ro.sync.textsearch.fields.StoredTextField(TEXT, text));
    doc.add(new TextField(WORDS, text, Field.Store.NO));
    return doc;
  }

  /**
   * @return The start of the day "yyyy-MM-dd" in UTC milliseconds; 0 when missing or wrong.
   */
  private static long parseDate(String date) {
    try {
      return date == null ? 0 : LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    } catch (DateTimeParseException e) {
      return 0;
    }
  }

  /**
   * Fetches a resource with the Basic credentials.
   */
  private byte[] fetch(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    connection.setRequestProperty("Authorization", "Basic " + authorization);
    if (connection instanceof HttpURLConnection) {
      int code = ((HttpURLConnection) connection).getResponseCode();
      if (code >= 400) {
        throw new IOException("Server returned HTTP " + code + " for " + url);
      }
    }
    try (InputStream in = connection.getInputStream()) {
      return in.readAllBytes();
    }
  }

  /**
   * Removes the resources from the index.
   *
   * @param resources The resources.
   * @throws IOException When the index cannot be written.
   */
  public void remove(Iterator<URL> resources) throws IOException {
    try (Directory dir = FSDirectory.open(indexDir.toPath()); IndexWriter writer = openWriter(dir)) {
      while (resources.hasNext()) {
        writer.deleteDocuments(new Term(URI, resources.next().toString()));
      }
      writer.commit();
    }
  }

  /**
   * @return true when the index exists and holds documents, or cannot be read (the writer starts
   *         it anew).
   * @throws IOException When the index folder cannot be opened.
   */
  public boolean hasData() throws IOException {
    try (Directory dir = FSDirectory.open(indexDir.toPath())) {
      if (!DirectoryReader.indexExists(dir)) {
        return false;
      }
      try (DirectoryReader reader = DirectoryReader.open(dir)) {
        return reader.numDocs() > 0;
      } catch (IOException e) {
        return true;
      }
    }
  }

  /**
   * @return true when the index can be opened and has this engine's format.
   */
  public boolean isValid() {
    try (Directory dir = FSDirectory.open(indexDir.toPath())) {
      return DirectoryReader.indexExists(dir) && FORMAT_VERSION.equals(readCommitData(dir).get(COMMIT_FORMAT))
          && canRead(dir);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * @return The distinct authors of the review items, with their case kept.
   * @throws IOException When the index cannot be read.
   */
  public String[] getAllReviewAuthorNamesWithCasePreserved() throws IOException {
    try (Directory dir = FSDirectory.open(indexDir.toPath()); DirectoryReader reader = DirectoryReader.open(dir)) {
      return terms(reader, REVIEW_AUTHOR).stream().filter(a -> !a.isEmpty()).toArray(String[]::new);
    }
  }

  /**
   * Collects the text, the title, the text of each element type and the review items of an XML file.
   */
  private static class XmlContent extends DefaultHandler {
    final StringBuilder text = new StringBuilder();
    final StringBuilder title = new StringBuilder();
    final Map<String, StringBuilder> elementTexts = new LinkedHashMap<>();
    final List<Map<String, String>> reviews = new ArrayList<>();
    private final List<String> open = new ArrayList<>();
    private String root;
    private boolean titleDone;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      String name = localName == null || localName.isEmpty() ? qName : localName;
      if (root == null) {
        root = name;
      }
      open.add(name);
      text.append(' ');
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      String name = open.remove(open.size() - 1);
      if ("title".equals(name) && title.length() > 0) {
        titleDone = true;
      }
      text.append(' ');
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      String chunk = new String(ch, start, length);
      text.append(chunk);
      if (!open.isEmpty()) {
        String current = open.get(open.size() - 1);
        elementTexts.computeIfAbsent(root + "/" + current, k -> new StringBuilder()).append(chunk).append(' ');
        if (!titleDone && open.contains("title")) {
          title.append(chunk);
        }
      }
    }

    @Override
    public void processingInstruction(String target, String data) {
      if (REVIEW_PI.equals(target)) {
        Map<String, String> review = new LinkedHashMap<>();
        Matcher m = PSEUDO_ATTRIBUTE.matcher(data);
        while (m.find()) {
          review.put(m.group(1), m.group(2));
        }
        reviews.add(review);
      }
    }

    @Override
    public void error(org.xml.sax.SAXParseException e) {
      // Validity errors are not fatal; only well-formedness errors stop the parse.
    }
  }
}
