package com.valtevik.text.search.service.ai.converter;

/**
 * These are the keys recognized in the Markdown front-matter header.
 */
public interface YamlHeaderFields {

  String URL = "url";
  String TITLE = "title";
  String BREADCRUMB = "breadcrumb";
  String DATE = "date";
  String SOURCE  = "source";
  
  /**
   * Multiple breadcrumb fields will be separated by this value
   * example: breadcrumb_1 / breadcrumb_2 / breadcrumb_3
   */
  public static final String BREADCRUMB_SEPARATOR = " / ";
 
  
  String KEYWORDS  = "keywords";
  
  String DESCRIPTION  = "description";
  
}
