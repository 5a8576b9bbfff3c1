/*
 * Turns Lucene documents returned by a search into response objects, each holding a flat map from
 * display field names to string values. For each document, the page conversion drops hidden fields
 * and strips the double-underscore wrapping from internal names. It also renames the XML title to
 * "title" and, for non-WebHelp indexes, replaces the URI with the filePath query parameter read
 * from that URI. In WebHelp documents that carry a search title, that title takes the place of any
 * other title. The helpers share no state except the logger.
 */
package com.valtevik.text.search.service.indexer.search;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ro.sync.basic.util.URLUtil;

@Component
public class SearchResponseUtils {

  private static final Logger log = LoggerFactory.getLogger(SearchResponseUtils.class);

  /**
   * Field names starting with this prefix lose their first two and last two characters when shown.
   */
  private static final String LUCENE_INTERNAL_FIELD_PREFIX = "__";
  
  private static final String CONTENT_FUSION_DOCUMENT_STORAGE_FILEPATH_URL_PARAMETER = "filePath";

  /**
   * Number of document that will be retrieved from the index.
   */
  public static final int DEFAULT_MAX_HITS_NUMBER = 1000;

  /**
   * Wildcard used to match all.
   */
  public static final String MATCH_ALL_WILDCARD = "***";

  /**
   * Fields that should not be displayed for WH indexes.
   */
  public static final List<String> WH_SKIPPABLE_FIELDS_BY_NAMES = List.of(//
      "__file_name__",
      "__lc_file_name__",
      "__review_type__"
  );

  /**
   * Fields that should not be displayed for all kind of indexes.
   */
  public static final List<String> COMMON_SKIPPABLE_FIELDS_BY_NAMES = List.of(//
      "__lc_uri__",
      "__lc_file_name__");

  /**
   * Indicates the document title, like for example the XML title of an XML
   * document.
   */
  private static final String FINAL_TITLE_FIELD_NAME = "title";

  /**
   * This should be used for WH titles.
   */
  private static final String FINAL_WH_SEARCH_TITLE_FIELD_NAME = "meta_wh_search_title";

  /**
   * Builds one response per document, in input order. An empty array gives an empty list.
   */
  public List<SearchDocumentResponse> convertLuceneDocumentsToResponseDocumentsPage(Document[] docs, boolean isWebhelp) {
    List<SearchDocumentResponse> collect = new ArrayList<>();

    for (Document doc : docs) {
      Map<String, String> responseFields = new HashMap<>();
      
      List<IndexableField> fields = doc.getFields();
      
      log.info("Start converting fields for doc {}", doc);
      
      // This is worked out before the field loop so that the title replacement does not depend on
      // field order.
      boolean hasWhSearchTitle = isWebhelp && fields.stream().anyMatch(field -> {
        return ("__meta_wh_search_title__".equals(field.name()));
      });

      fields.forEach(field -> {
        String fieldName = field.name();

        log.info("Field name {}", fieldName);
        
        if (isSkippableFiled(isWebhelp, fieldName)) {
          return;
        }

        String value = field.getCharSequenceValue().toString();

        // A review type stored as "<NULL>" counts as absent, so it is left out of the response.
        if ("__review_type__".equals(fieldName) && "<NULL>".equals(value)) {
          return;
        }

        if (!isWebhelp && "__uri__".equals(fieldName)) {
          // If the URI is malformed or has no filePath parameter, the "uri" entry is stored with a
          // null value.
          value = getContentFusionDocumentRelPath(value);
        }

        String name = filterFieldName(fieldName);

        // Example: a WebHelp document with __xml_title__="A" and __meta_wh_search_title__="B"
        // yields title="B". The XML title maps to "title" and is skipped here, while the search
        // title is stored under "title".
        if (hasWhSearchTitle) {
          if (FINAL_WH_SEARCH_TITLE_FIELD_NAME.equals(name)) {
            responseFields.put(FINAL_TITLE_FIELD_NAME, value);
          } else if (!FINAL_TITLE_FIELD_NAME.equals(name)) {
            responseFields.put(name, value);
          }
        } else {
          // If two fields map to the same name, the later one overwrites the earlier one in the
          // map.
          responseFields.put(name, value);
        }
      });

      collect.add(new SearchDocumentResponse(responseFields));
    }
    return collect;
  }
  
  private boolean isSkippableFiled(boolean isWebhelp, String fieldName) {
    return (isWebhelp && WH_SKIPPABLE_FIELDS_BY_NAMES.contains(fieldName))
        || COMMON_SKIPPABLE_FIELDS_BY_NAMES.contains(fieldName);
  }

  /**
   * Example: "__uri__" becomes "uri", and "author" stays "author". "__xml_title__" is
   * special-cased to "title" instead of becoming "xml_title".
   */
  private String filterFieldName(String fieldName) {
    String name = null;
    if ("__xml_title__".equals(fieldName)) {
      name = FINAL_TITLE_FIELD_NAME;
    } else if (fieldName.startsWith(LUCENE_INTERNAL_FIELD_PREFIX)) {
      name = fieldName.substring(2, fieldName.length() - 2);
    } else {
      name = fieldName;
    }
    return name;
  }

  /**
   * Returns null, after logging, when the value cannot be parsed as a URL.
   */
  private static String getContentFusionDocumentRelPath(String uriValue) {
    String relPath = null;
    
    try {
      relPath = getQueryParameterValue(new URL(uriValue), CONTENT_FUSION_DOCUMENT_STORAGE_FILEPATH_URL_PARAMETER);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      
      log.error("Cannot extact relative path for content fusion document", e);
    }
    
    return relPath;
  }
  
  private static String getQueryParameterValue(URL url, String parameterName) {
    String query = url.getQuery();
    
    // A URL without a query string yields null, the same result as a missing parameter.
    if (query == null || parameterName == null) { 
      return null;
    }
    
    return getQueryParameterValue(query, parameterName);
  }
  
  /**
   * Example: "a=1&filePath=docs/x.xml" gives "docs/x.xml". Only the first match is used. Pairs
   * that do not split into exactly two parts are ignored: "filePath=" splits to one part because
   * trailing empty strings are dropped, and "a=b=c" splits to three.
   */
  private static String getQueryParameterValue(String query, String parameterName) {
    String paramValue = null;
    
    String[] paramPairs = query.split("&");
    
    for (String pair : paramPairs) {
      
      String[] split = pair.split("=");
      
      if (split.length == 2) {
        String paramName = URLUtil.decodeURIComponent(split[0]);
        
        if (parameterName.equals(paramName)) {
          paramValue = URLUtil.decodeURIComponent(split[1]);
          break;
        }
      }
    }
    
    return paramValue;
  }
}
