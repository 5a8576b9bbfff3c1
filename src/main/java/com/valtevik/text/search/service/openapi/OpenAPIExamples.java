/*
 * Holds a sample JSON body of DITA indexing options for API documentation, with placeholder
 * strings and -1 as the content size limit.
 */
package com.valtevik.text.search.service.openapi;

/**
 * Text search OpenAPI examples.
 */
public class OpenAPIExamples {

  /**
   * Default indexing options.
   */
  public static final String DITA_INDEXING_OPTIONS_DEFAULT =
      "{\n" + "  \"indexContent\": true,\n" + "  \"indexRemoteContent\": true,\n"
          + "  \"ignorePatterns\": \"string\",\n" + "  \"xmlAware\": true,\n"
          + "  \"encodingForNonXMLFiles\": \"string\",\n" + "  \"stopWords\": [\n"
          + "    \"string\"\n" + "  ],\n" + "  \"lang\": \"string\",\n"
          + "  \"xmlAwareContentSizeLimit\": -1\n" + "}";

  private OpenAPIExamples() {}
}
