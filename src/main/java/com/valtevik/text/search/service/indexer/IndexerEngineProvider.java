package com.valtevik.text.search.service.indexer;

import com.valtevik.text.search.service.indexer.error.ParserRuntimeException;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import ro.sync.textsearch.IndexerEngine;
import ro.sync.textsearch.IndexerEngineAuthorized;
import ro.sync.textsearch.IndexingOptions;
import ro.sync.textsearch.webhelp.WebHelpIndexerEngine;
import ro.sync.textsearch.webhelp.embeddings.IEmbeddingProvider;
import ro.sync.textsearch.xml.XMLOptions;
import ro.sync.textsearch.xml.XMLParserFactory;
import ro.sync.textsearch.xml.XMLReaderBundle;

/**
 * 
 * Provider used to get indexer engine implementation.  
 *
 */
public class IndexerEngineProvider {

  /**
   * MessageFormat fills {0} with the user and {1} with the password, so "u" and "p" give "u:p".
   */
  private static final String AUTHORIZATION_TOKEN_PATTERN = "{0}:{1}";

  /**
   * Private constructor to block instantiation of this class.
   */
  private IndexerEngineProvider() {}

  /**
   * Get an instance of the indexer engine to create/update an index definition.
   * 
   * @param indexDirFile Index workspace.
   * @param indexingOptions Indexer options.
   * 
   * @return An instance of the indexer engine to create/update an index definition.
   */
  public static IndexerEngine getIndexerEngine(File indexDirFile, IndexingOptions indexingOptions) {
    XMLParserFactory xmlParserFactory = getXmlParserFactory();
    XMLOptions xmlOptions = new XMLOptions(xmlParserFactory, true, true);
    return new IndexerEngine(indexDirFile, xmlOptions, indexingOptions);
  }
 
  /**
   * Get an instance of the indexer engine to create/update an index definition. 
   * Access files from documentStorage with provided credentials.
   * 
   * @param indexDirFile Index workspace.
   * @param indexingOptions Indexer options.
   * @param user Username to access files from document storage
   * @param password Password to access files from document storage
   * 
   * @return An instance of the indexer engine to create/update an index definition.
   */
  public static IndexerEngineAuthorized getAuthorizedIndexerEngine(File indexDirFile, IndexingOptions indexingOptions, String user, String password) {
    XMLParserFactory xmlParserFactory = getXmlParserFactory();
    XMLOptions xmlOptions = new XMLOptions(xmlParserFactory, true, true);
    // A null user or password is formatted as the text "null", not skipped.
    String userPass = MessageFormat.format(AUTHORIZATION_TOKEN_PATTERN, user, password);
    // The "user:password" text is Base64 encoded; getBytes() uses the platform default charset, so
    // non-ASCII credentials depend on it.
    return new IndexerEngineAuthorized(indexDirFile, xmlOptions, indexingOptions, Base64.encode(userPass.getBytes()));
  }

  /**
   * This method creates a WebHelp indexer engine.
   * 
   * @param indexId The index id.
   * @param indexDirFile The directory location of the index files.
   * @param indexingOptions The indexing options.
   *
   * @return A newly created WebHelp indexer engine.
   */
  public static WebHelpIndexerEngine getWebHelpIndexerEngine(
          Long indexId,
          File indexDirFile,
          IndexingOptions indexingOptions,
          Map<URL, Long> siteMapResources,
          List<String> ignoredElements,
          IEmbeddingProvider embeddingProvider) {
    // All engines for the same index id share one read/write lock, so concurrent work on one
    // WebHelp index is coordinated through it.
    return new WebHelpIndexerEngine(indexDirFile, getXMLOptions(), indexingOptions, siteMapResources, ignoredElements,
            embeddingProvider, WebhelpLockCache.getLock(indexId));
  }

  /**
   * @return The {@link XMLOptions} used by the indexer.
   */
  public static XMLOptions getXMLOptions() {
    XMLParserFactory xmlParserFactory = getXmlParserFactory();
    return new XMLOptions(xmlParserFactory, true, true);
  }

  /**
   * @return Get a definition for parsing of files to be indexed.
   */
  private static XMLParserFactory getXmlParserFactory() {
    return new XMLParserFactory() {

      @Override
      public XMLReader newXMLReader() {
        // A fresh grammar pool and symbol table for every reader, so parsers hold no shared state
        // and each call yields an independent reader.
        final XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
        final SymbolTable symbolTable = new SymbolTable();
        SAXParser parser = new SAXParser(symbolTable, grammarPool);
        try {
          parser.setFeature("http://xml.org/sax/features/namespaces", true);
          parser.setFeature("http://apache.org/xml/features/validation/schema", true);
          // External general and parameter entities and external DTDs are turned off, so parsing a
          // document never fetches other files or URLs.
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
          throw new ParserRuntimeException(e.getMessage(), e);
        }
        return parser;
      }

      @Override
      public XMLReaderBundle newXMLReaderWithGrammarCache(Object grammarCacheToken) {
        // The cache token is passed along, but the reader itself still has its own new grammar
        // pool.
        return new XMLReaderBundle(newXMLReader(), grammarCacheToken);
      }
    };
  }

  /**
   * Helper class used to cache the locks defined for webhelp indexes.
   */
  private static final class WebhelpLockCache {

    /**
     * A cache which maps a webhelp index id to a lock.
     */
    private static final Map<Long, ReentrantReadWriteLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * Private constructor to block instantiation of this class.
     */
    private WebhelpLockCache() {
      // Also stops reflective instantiation, not only outside callers.
      throw new UnsupportedOperationException("Instantiation of this class is not allowed!");
    }

    /**
     * Gets the lock associated to give <code>indexId</code>. If no lock is found one is created.
     *
     * @param indexId The web help index id.
     * @return A lock associated to the given <code>indexId</code>.
     */
    public static synchronized ReentrantReadWriteLock getLock(final Long indexId) {
      // Returns the same lock for an id on every call. Entries are never removed, so the map grows
      // with each distinct id.
      return LOCKS.computeIfAbsent(indexId, lockId -> new ReentrantReadWriteLock());
    }
  }
}
