/*
 * Shared string constants; the label prefix marks queries that target labels.
 */
package com.valtevik.text.search.service.util;

public class SearchConstants {

  public static String LABEL_PREFIX = "label:";
  public static String EMPTY_STRING = "";
  
  
}
