/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Tells whether an index was written by this engine's format with the given options.
 */
public class Compatibility {

  private final File indexDir;

  /**
   * @param indexDir The index folder.
   */
  public Compatibility(File indexDir) {
    this.indexDir = indexDir;
  }

  /**
   * @param indexingOptions The options the index should have.
   * @return false for a missing index, another format version or other options.
   * @throws IOException When the index cannot be read.
   */
  public boolean isCompatible(IndexingOptions indexingOptions) throws IOException {
    if (!indexDir.isDirectory()) {
      return false;
    }
    try (Directory dir = FSDirectory.open(indexDir.toPath())) {
      Map<String, String> data = IndexerEngine.readCommitData(dir);
      return IndexerEngine.FORMAT_VERSION.equals(data.get(IndexerEngine.COMMIT_FORMAT))
          && indexingOptions.signature().equals(data.get(IndexerEngine.COMMIT_OPTIONS));
    }
  }
}
