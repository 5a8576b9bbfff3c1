package com.valtevik.text.search.service.indexer.webhelp;

import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.sync.basic.util.URLUtil;

/**
 * Responsible for retrieving the resources for which the Webhelp server has the last modified date.
 */
public class WebhelpSitemapProvider {

  /**
   * The logger to help debugging.
   */
  private static final Logger log = LoggerFactory.getLogger(WebhelpSitemapProvider.class);

  /**
   * The published location of the webhelp sitemap.xml file.
   */
  private static final String SITEMAP_XML_PATH = "sitemap.xml";

  /**
   * Get the URL of site-map file from the provided URL. The site-map file should reside in the root of the
   * published documentation folder.
   * 
   * @param docURL The published documentation URL.
   * 
   * @return The URL of the sitemap.xml file.
   * 
   * @throws MalformedURLException
   */
  public static URL getSiteMapURL(URL docURL) throws MalformedURLException {
    // A trailing slash is added only when missing, so ".../docs" and ".../docs/" both give
    // ".../docs/sitemap.xml".
    return new URL(docURL.toExternalForm().endsWith("/")
        ? docURL.toExternalForm().concat(SITEMAP_XML_PATH)
        : docURL.toExternalForm().concat("/").concat(SITEMAP_XML_PATH));
  }

  /**
   * Get site map of a webhelp.
   * 
   * @param indexId The ID of the index.
   * @param url The index URL.
   * 
   * @return The values from the sitemap.xml.
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws ParseException
   * @throws IOException
   */
  public Map<URL, Long> getSiteMapValues(Long indexId, URL url)
      throws SAXException, ParserConfigurationException, ParseException, IOException {
    Map<URL, Long> resourceMap = new HashMap<>();
    URL resourcesUrl = getSiteMapURL(url);

    DocumentBuilderFactory dbf = createDocumentBuilderFactory();
    DocumentBuilder db = dbf.newDocumentBuilder();
    try (InputStream openStream = resourcesUrl.openStream()) {
      Document doc = db.parse(openStream);
      NodeList urlElements = doc.getElementsByTagName("url");
      int length = urlElements.getLength();
      for (int i = 0; i < length; i++) {
        Element item = (Element) urlElements.item(i);
        // Empty url elements are skipped; a non-empty one without loc or lastmod fails on the
        // missing item.
        if (item.hasChildNodes()) {
          String loc = item.getElementsByTagName("loc").item(0).getTextContent();
          String lastMod = item.getElementsByTagName("lastmod").item(0).getTextContent();

          // The pattern requires seconds and a zone, e.g. "2024-01-02T10:00:00Z"; a lastmod
          // without them makes parse throw ParseException.
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

          Date parsedDate = dateFormat.parse(lastMod);

          Long timestamp = parsedDate.getTime();

          // Query and anchor are removed so variants of one page map to the same key; a later
          // duplicate overwrites the earlier timestamp.
          loc = URLUtil.removeQueryOrAnchorFromName(loc);
          // Relative locations are resolved against the sitemap URL, not the documentation URL.
          loc = URLUtil.isDefinitelyRelativePath(loc)
              ? new URL(resourcesUrl, loc).toString()
              : loc;

          resourceMap.put(new URL(loc), timestamp);
        }
      }
    } catch (IOException e) {
      // Only I/O errors are wrapped with this hint; SAX and date parse errors propagate unchanged.
      throw new IOException("Failed to read the 'sitemap.xml' file from URL: " + url +
          ". Ensure that the root directory of the published output contains a valid 'sitemap.xml' file, "
          +
          "which should list all files intended for indexing. Cause: " + e.getMessage(), e);
    }
    return resourceMap;
  }

  /**
   * @return The document builder factory to obtain the documents.
   * 
   * @throws ParserConfigurationException
   */
  public DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

    // Entity expansion and DOCTYPE declarations are disabled because the sitemap is fetched from a
    // remote server.
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
    return dbf;
  }

  /**
   * Checks whether the resource has been modified using one of the following methods:
   *   • Entity tag (ETag) header: Uses the ETag entity to determine if the resource has changed.
   *   • Last-Modified time: Compares the last modified time of the sitemap with the stored time; if
   *     both are the same, it assumes the resource hasn't been modified.
   * The last sitemap time or ETag is stored to be used in subsequent checks for modification.
   * 
   * @param indexInfo Information about an index.
   * @param siteMapURL The URL of the sitemap.xml file.
   * @param restTemplate REST template to retrieve the HEAD information of the updated published HTML.
   * 
   * @return <code>true</code> if the resource has been modified, <code>false</code> otherwise.
   */
  public static boolean fetchAndUpdateSitemapInfo(WebhelpIndexInfo indexInfo, URL siteMapURL,
      RestTemplate restTemplate) {
    boolean wasResourceModified;
    try {
      HttpHeaders httpHeaders = restTemplate.headForHeaders(siteMapURL.toURI());
  
      String eTag = httpHeaders.getETag();
      // Spring returns -1 when the Last-Modified header is absent.
      long lastModified = httpHeaders.getLastModified();
      
      wasResourceModified = false;
      String savedETag = indexInfo.getSitemapLastETag();
      long savedTime = indexInfo.getSitemapLastModifiedTime();
  
      if (eTag != null) {
        log.debug("Use ETag entity to check if resource was modified: {}", eTag);
        log.debug("Database ETag {}", savedETag);
        // The ETag takes priority; when it is present the saved modification time is neither
        // compared nor updated.
        wasResourceModified = savedETag == null || !eTag.equals(savedETag);
        
        // Keep the last entity tag.
        log.debug("Save the entity tag to database for {}.", siteMapURL);
        // The new ETag is only set on indexInfo; the caller must save it, and does so only when
        // indexing is triggered.
        indexInfo.setSitemapLastETag(eTag);
        
      } else {
        log.debug("Use sitemap last modified time {}", lastModified);
        log.debug("Database last modified time {}", savedTime);
        
        // Modified when no last modified time is known or it differs from the saved one.
        wasResourceModified = lastModified <= 0 || savedTime != lastModified;
        
        // Keep the last sitemap date.
        indexInfo.setSitemapLastModifiedTime(lastModified);
      }
    } catch (RestClientException | URISyntaxException e) {
      log.debug("Could not fetch sitemap info: {}", e.getMessage());
      
      // This will not trigger the indexing.
      wasResourceModified = false;
    }
    
    return wasResourceModified;
  }
}
