package com.valtevik.text.search.service.api.controllers.dto;

import java.util.HashMap;

import ro.sync.textsearch.IndexingOptions;

/**
 * Convert between {@link IndexingOptionsDTO} and {@link IndexingOptions} objects.
 *
 */
public class IndexingOptionsConvertor {
  /**
   * Private constructor.
   */
  private IndexingOptionsConvertor() {
  }

  /**
   * Get the IndexingOptions from the DTO object.
   * 
   * @param indexingOptionsDTO The DTO object.
   * 
   * @return The new indexing options.
   */
  public static IndexingOptions fromDTO(IndexingOptionsDTO indexingOptionsDTO) {
    // Passes no extension to content type map. Any content type handling that depends on that map
    // is left to IndexingOptions.
    return fromDTO(indexingOptionsDTO, null);
  }

  /**
   * Get the IndexingOptions from the DTO object.
   * 
   * @param indexingOptionsDTO         The DTO object.
   * @param extensionsToContentTypeMap A map from file extensions to content
   *                                   types.
   *
   * @return The equivalent {@link IndexingOptions} object.
   */
  public static IndexingOptions fromDTO(IndexingOptionsDTO indexingOptionsDTO,
      HashMap<String, String> extensionsToContentTypeMap) {
    // The DTO must not be null, because it is dereferenced for every field. The constant true in
    // the argument list has no DTO counterpart, so callers cannot change it.
    return new IndexingOptions(
        indexingOptionsDTO.getLang(), 
        indexingOptionsDTO.isIndexContent(),
        indexingOptionsDTO.isIndexRemoteContent(), 
        indexingOptionsDTO.getIgnorePatterns(), 
        extensionsToContentTypeMap,
        indexingOptionsDTO.isXmlAware(), 
        indexingOptionsDTO.getEncodingForNonXMLFiles(), 
        indexingOptionsDTO.getXmlAwareContentSizeLimit(),
        true,
        indexingOptionsDTO.getStopWords());
  }

  /**
   * Create the DTO object based on the given indexing options.
   * 
   * @param indexingOptions The original object.
   * 
   * @return A new DTO object.
   */
  public static IndexingOptionsDTO toDTO(IndexingOptions indexingOptions) {
    // The constant flag and the extension map are not carried into the DTO. Converting to a DTO
    // and back therefore resets them to true and null.
    return new IndexingOptionsDTO(
        indexingOptions.isIndexingContent(), 
        indexingOptions.isIndexingRemoteContent(), 
        indexingOptions.getIgnorePatterns(), 
        indexingOptions.isXmlAware(), 
        indexingOptions.getEncodingForNonXMLFiles(), 
        indexingOptions.getStopWords(),
        indexingOptions.getLang(),
        indexingOptions.getXmlAwareContentSizeLimit()
        );
  }
}
