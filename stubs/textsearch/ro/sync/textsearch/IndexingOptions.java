/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.facet.FacetsConfig;

/**
 * What is indexed and how.
 */
public class IndexingOptions {

  private final String lang;
  private final boolean indexingContent;
  private final boolean indexingRemoteContent;
  private final String ignorePatterns;
  private final boolean xmlAware;
  private final String encodingForNonXMLFiles;
  private final int xmlAwareContentSizeLimit;
  private final boolean indexingFileNames;
  private final List<String> stopWords;
  private File taxonomyDirectoryFile;
  private FacetsConfig facetsConfig;

  /**
   * @param lang The content language code; an unknown one is analysed as English.
   * @param indexingContent Whether the text of the files is indexed, not only their names and titles.
   * @param indexingRemoteContent Whether remote content referenced by the files is indexed.
   * @param ignorePatterns Comma separated glob patterns of the file paths left out.
   * @param extensionsToContentType File extensions and their content types, may be null; the stand-in
   *     chooses XML files by extension itself.
   * @param xmlAware Whether XML files are parsed as XML rather than read as text.
   * @param encodingForNonXMLFiles The encoding of the files read as text.
   * @param xmlAwareContentSizeLimit Larger files are read as text; -1 for no limit.
   * @param indexingFileNames Whether the file names are searchable.
   * @param stopWords The stop words replacing the language's default set; null or empty for the default.
   */
  public IndexingOptions(String lang, boolean indexingContent, boolean indexingRemoteContent,
      String ignorePatterns, HashMap<String, String> extensionsToContentType, boolean xmlAware,
      String encodingForNonXMLFiles, int xmlAwareContentSizeLimit, boolean indexingFileNames,
      List<String> stopWords) {
    this.lang = lang;
    this.indexingContent = indexingContent;
    this.indexingRemoteContent = indexingRemoteContent;
    this.ignorePatterns = ignorePatterns;
    this.xmlAware = xmlAware;
    this.encodingForNonXMLFiles = encodingForNonXMLFiles;
    this.xmlAwareContentSizeLimit = xmlAwareContentSizeLimit;
    this.indexingFileNames = indexingFileNames;
    this.stopWords = stopWords;
  }

  /**
   * @return The content language code.
   */
  public String getLang() {
    return lang;
  }

  /**
   * @return Whether the text of the files is indexed.
   */
  public boolean isIndexingContent() {
    return indexingContent;
  }

  /**
   * @return Whether remote content referenced by the files is indexed.
   */
  public boolean isIndexingRemoteContent() {
    return indexingRemoteContent;
  }

  /**
   * @return The comma separated glob patterns of the paths left out.
   */
  public String getIgnorePatterns() {
    return ignorePatterns;
  }

  /**
   * @return Whether XML files are parsed as XML.
   */
  public boolean isXmlAware() {
    return xmlAware;
  }

  /**
   * @return The encoding of the files read as text.
   */
  public String getEncodingForNonXMLFiles() {
    return encodingForNonXMLFiles;
  }

  /**
   * @return The size above which files are read as text; -1 for none.
   */
  public int getXmlAwareContentSizeLimit() {
    return xmlAwareContentSizeLimit;
  }

  /**
   * @return The stop words, null or empty for the language's default set.
   */
  public List<String> getStopWords() {
    return stopWords;
  }

  /**
   * @return The taxonomy folder of the facets, may be null.
   */
  public File getTaxonomyDirectoryFile() {
    return taxonomyDirectoryFile;
  }

  /**
   * @param taxonomyDirectoryFile The taxonomy folder of the facets.
   */
  public void setTaxonomyDirectoryFile(File taxonomyDirectoryFile) {
    this.taxonomyDirectoryFile = taxonomyDirectoryFile;
  }

  /**
   * @return The facets configuration, may be null.
   */
  public FacetsConfig getFacetsConfig() {
    return facetsConfig;
  }

  /**
   * @param facetsConfig The facets configuration.
   */
  public void setFacetsConfig(FacetsConfig facetsConfig) {
    this.facetsConfig = facetsConfig;
  }

  /**
   * @return The stop words in a set order, empty for the default set.
   */
  List<String> sortedStopWords() {
    List<String> words = new ArrayList<>();
    if (stopWords != null) {
      stopWords.stream().map(String::trim).filter(w -> !w.isEmpty()).forEach(words::add);
    }
    Collections.sort(words);
    return words;
  }

  /**
   * @return The options that change the index content, as one text recorded in the index.
   */
  String signature() {
    return String.join("|", String.valueOf(lang), String.valueOf(indexingContent),
        String.valueOf(ignorePatterns), String.valueOf(xmlAware), String.valueOf(encodingForNonXMLFiles),
        String.valueOf(xmlAwareContentSizeLimit), String.join(",", sortedStopWords()));
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof IndexingOptions)) {
      return false;
    }
    IndexingOptions other = (IndexingOptions) obj;
    return signature().equals(other.signature()) && indexingRemoteContent == other.indexingRemoteContent
        && indexingFileNames == other.indexingFileNames;
  }

  @Override
  public int hashCode() {
    return Objects.hash(signature(), indexingRemoteContent, indexingFileNames);
  }
}
