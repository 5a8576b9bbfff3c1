package com.valtevik.text.search.service.ai.converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.textsearch.fields.StoredTextField;

/**
 * Splits an MD document in chunks and builds a Lucene
 * {@link Document} for each chunk. This occurs after the file HTML has been
 * converted to Markdown.
 */
public class LuceneDocumentBuilder {

  private static final Logger logger = LoggerFactory.getLogger(LuceneDocumentBuilder.class.getName());
  private HashMap<String, String> meta;
  private static final int TITLE_MARK_SIZE = 512;

  private interface Recognizer {
    void addLine(String line);

    void flush();
  }
  
  static HashMap<String, String> readMetaHeader(String systemId, BufferedReader reader) throws IOException {
    HashMap<String,String> meta = new HashMap<String,String>();

    String line = reader.readLine();
    if (!"---".equals(line)) {
      throw new IOException("Missing YAML start delimiter.");
    }

    line = reader.readLine();
    while (line != null && !"---".equals(line)) {
      String[] keyValue = line.split(":", 2);
      if (keyValue.length == 2) {
        meta.put(keyValue[0].trim(), keyValue[1].trim());
      }
      line = reader.readLine();
    }

    if (!"---".equals(line)) {
      throw new IOException("Missing YAML end delimiter.");
    }
    
    
    // The mark lets the title line be read and then put back, so it also becomes body content. A
    // line longer than 512 characters invalidates the mark and makes reset fail.
    reader.mark(TITLE_MARK_SIZE);
    
    if (!meta.containsKey(YamlHeaderFields.TITLE)) {
      // When there is no title key, the first line after the header is used as the title, even if
      // it is blank.
      String title = reader.readLine();
      if (title == null) {
        throw new IOException("No title could be determined for system ID " + systemId);
      }
      meta.put(YamlHeaderFields.TITLE, title);
    }
    reader.reset();

    return meta;

  }

  /**
   * Emits a chunk every 10 lines. Each new chunk begins with the last 3 lines of the previous one.
   * For example, lines 1-10 form chunk 1 and lines 8-20 form chunk 2.
   */
  private class TenLinesRecognizer implements Recognizer {
    StringBuilder groupContent = new StringBuilder();
    Queue<String> lineBuffer = new ArrayDeque<>();
    int lineNo = 0;
    int flushedLineNo = 0;

    // 10 lines plus the last 3 lines as overlap
    @Override
    public void addLine(String line) {
      lineBuffer.add(line);
      groupContent.append(line).append("\n");
      lineNo++;
      if (lineNo % 10 == 0) {
        flush();
        // The buffer holds 3 old lines plus the new one, trimmed only below, so the oldest is
        // dropped from the copy: the next chunk starts with the last 3 lines.
        Queue<String> overlapBuffer = new ArrayDeque<>(lineBuffer);
        overlapBuffer.poll();
        groupContent = new StringBuilder();
        while (!overlapBuffer.isEmpty()) {
          groupContent.append("\n").append(overlapBuffer.poll());
        }
      }

      // reduce buffer size to max 3, for overlap
      while (lineBuffer.size() > 3) {
        lineBuffer.poll();
      }

    }

    @Override
    public void flush() {
      // A flush with no line added since the last one would only repeat the overlap lines.
      if (groupContent.length() > 0 && lineNo != flushedLineNo) {
        // The section number is the count of completed 10-line blocks. A final flush after 25
        // lines gives 2, which can repeat the previous chunk's number.
        flushDoc(groupContent, list, lineNo / 10);
        flushedLineNo = lineNo;
      }
    }
  }
  
  private void flushDoc(StringBuilder content, List<Document> list, int sectionNo) {
    String contentStr = content.toString().trim();
    // Whitespace-only chunks are dropped and the builder is left uncleared.
    if (!contentStr.isEmpty()) {
      list.add(createDocument(contentStr, sectionNo));
      content.setLength(0);
    }
  }

  private String systemId;
  private String mdContent;

  public LuceneDocumentBuilder(String systemId, String mdContent) {
    this.systemId = systemId;
    this.mdContent = mdContent;
  }
  
  private List<Document> list;

  /**
   * Not thread-safe: list and meta are instance state that is replaced on each call.
   */
  List<Document> buildDocsForFile() throws IOException {
    // Build the list
    list = new ArrayList<Document>();
    
    try (BufferedReader reader = new BufferedReader(new StringReader(mdContent))) {
      // Read Yaml header
      meta = readMetaHeader(this.systemId, reader);
      
      // 10 lines, plus the last 3 lines as overlap
      Recognizer recognizer = new TenLinesRecognizer();

      String line;

      while ((line = reader.readLine()) != null) {
        recognizer.addLine(line);
      }

      recognizer.flush();
    }

    return list;

  }

  /**
   * Create a Document from a content part and some Markdown meta headers.
   * 
   * @param content The content.
   * @param paragraphNumber The last paragraph number.
   * @return The new document.
   */
  private Document createDocument(String content, int paragraphNumber) {

    Document doc = new Document();
    // Create internal txs field
    doc.add(new StringField("__uri__", this.systemId, Field.Store.YES));
    doc.add(new StoredTextField("text", content));
    doc.add(new StringField("__document_type__", "semantic", Field.Store.YES));
    
    // Only keywords, breadcrumb, title and description are copied into fields. Other header keys
    // are ignored.
    Set<String> keySet = meta.keySet();
    for (String key : keySet) {
      String fieldName = null;
      String value = meta.get(key);
      if (key.equals(YamlHeaderFields.KEYWORDS)) {
        fieldName = YamlHeaderFields.KEYWORDS;
      } else if (key.equals(YamlHeaderFields.SOURCE)) {
      }

      if(fieldName != null) {
        doc.add(new TextField(fieldName, value, Field.Store.YES));
      }
      // breadcrumb and title are added as stored fields only
      if (key.equals(YamlHeaderFields.BREADCRUMB)) {
        value = value.trim();
        doc.add(new StoredField("__breadcrumb__", value));   
        continue;
      } else if (key.equals(YamlHeaderFields.TITLE)) {
        doc.add(new StoredTextField("__xml_title__", value));
        continue;
      } else if (key.equals(YamlHeaderFields.DESCRIPTION)) {
        doc.add(new StringField("__desc__", value, Field.Store.YES));
      }

    }

    return doc;
  }


}
