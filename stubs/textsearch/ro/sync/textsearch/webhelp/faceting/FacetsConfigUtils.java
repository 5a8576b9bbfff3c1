/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.webhelp.faceting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.FacetLabel;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import ro.sync.textsearch.FacetsConfigurationFileNotFoundException;
import ro.sync.textsearch.TaxonomyIndexNotFoundException;

/**
 * The facets of a WebHelp index: the taxonomy holds every facet of the pages, the facets file
 * names the ones shown (formats in stubs/README.md).
 */
public final class FacetsConfigUtils {

  /** The facets file, downloaded into the taxonomy folder. */
  public static final String FACETS_FILE_NAME = "search-facets.json";

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private FacetsConfigUtils() {
  }

  /**
   * @param taxonomyDir The taxonomy folder.
   * @return The facets configuration: every dimension may hold several values.
   */
  public static FacetsConfig getFacetsConfig(File taxonomyDir) {
    return new FacetsConfig() {
      @Override
      protected DimConfig getDefaultDimConfig() {
        DimConfig config = new DimConfig();
        config.multiValued = true;
        return config;
      }
    };
  }

  /**
   * @param taxonomyDir The taxonomy folder.
   * @return The facet names of the facets file, or null when there is none.
   * @throws IOException When the file cannot be read.
   */
  public static List<String> readFacetNames(File taxonomyDir) throws IOException {
    File file = new File(taxonomyDir, FACETS_FILE_NAME);
    if (!file.isFile()) {
      return null;
    }
    List<String> names = new ArrayList<>();
    MAPPER.readTree(file).path("facets").forEach(node -> names.add(node.asText()));
    return names;
  }

  /**
   * @param taxonomyDir The taxonomy folder.
   * @return The facets of the facets file and their values, as JSON.
   * @throws FacetsConfigurationFileNotFoundException Without the facets file.
   * @throws TaxonomyIndexNotFoundException Without the taxonomy index.
   */
  public static String getFacetsAndValues(File taxonomyDir)
      throws FacetsConfigurationFileNotFoundException, TaxonomyIndexNotFoundException {
    try {
      List<String> names = readFacetNames(taxonomyDir);
      if (names == null) {
        throw new FacetsConfigurationFileNotFoundException("Facets configuration file not found.");
      }
      try (Directory dir = FSDirectory.open(taxonomyDir.toPath())) {
        if (!DirectoryReader.indexExists(dir)) {
          throw new TaxonomyIndexNotFoundException("Taxonomy index not found.");
        }
        ArrayNode result = MAPPER.createArrayNode();
        try (TaxonomyReader taxonomy = new DirectoryTaxonomyReader(dir)) {
          for (String name : names) {
            int ordinal = taxonomy.getOrdinal(new FacetLabel(name));
            if (ordinal != TaxonomyReader.INVALID_ORDINAL) {
              ObjectNode facet = result.addObject().put("name", name);
              ArrayNode values = facet.putArray("values");
              TaxonomyReader.ChildrenIterator children = taxonomy.getChildren(ordinal);
              for (int child = children.next(); child != TaxonomyReader.INVALID_ORDINAL; child = children.next()) {
                values.add(taxonomy.getPath(child).components[1]);
              }
            }
          }
        }
        return MAPPER.writeValueAsString(result);
      }
    } catch (FacetsConfigurationFileNotFoundException | TaxonomyIndexNotFoundException e) {
      throw e;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
