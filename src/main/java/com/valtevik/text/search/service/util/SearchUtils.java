/*
 * Picks the search scope from the query: text starting with "label:" searches labels, anything
 * else searches content.
 */
package com.valtevik.text.search.service.util;

import ro.sync.textsearch.SearchOptions.SearchScope;

public class SearchUtils {

  public static SearchScope getSearchScope(String query) {
    SearchScope searchScope = SearchScope.IN_CONTENT;
    if (query.startsWith(SearchConstants.LABEL_PREFIX)) {
      searchScope = SearchScope.IN_LABEL;
    }

    return searchScope;
  }

}
