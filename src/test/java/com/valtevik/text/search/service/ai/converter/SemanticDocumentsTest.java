package com.valtevik.text.search.service.ai.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.Field;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * The semantic search documents of a page: its Markdown, the chunks built from it, and their copies.
 */
class SemanticDocumentsTest {

  @Test
  void pageMarkdownBuildsChunkDocuments() throws Exception {
    String markdown;
    try (InputStream page = Files.newInputStream(Paths.get("stubs/data/webhelp/topics/proxy.html"))) {
      InputSource source = new InputSource(page);
      source.setSystemId("http://127.0.0.1/webhelp/topics/proxy.html");
      markdown = new HtmlToMarkdownConverter().getConvertedContent(source);
    }
    List<Document> docs = new LuceneDocumentBuilder("proxy.html", markdown).buildDocsForFile();
    assertEquals(1, docs.size());
    assertEquals("Proxy settings", docs.get(0).get("__xml_title__"));
  }

  @Test
  void cloneKeepsEveryValueWithItsType() {
    Document source = new Document();
    source.add(new StringField("keywords", "proxy", Field.Store.YES));
    source.add(new StringField("keywords", "firewall", Field.Store.YES));
    source.add(new StoredField("size", 42L));
    source.add(new StoredField("text", "old"));
    Document copy = LuceneDocumentCloner.cloneDocumentWithContent(source, "new");
    assertArrayEquals(new String[] {"proxy", "firewall"}, copy.getValues("keywords"));
    assertEquals(42L, copy.getField("size").numericValue());
    assertEquals("new", copy.get("text"));
  }
}
