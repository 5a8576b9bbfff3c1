/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.fields;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexOptions;

/**
 * A text field that is analysed, searchable and stored.
 */
public class StoredTextField extends Field {

  private static final FieldType TYPE = new FieldType();

  static {
    TYPE.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
    TYPE.setTokenized(true);
    TYPE.setStored(true);
    TYPE.freeze();
  }

  /**
   * @param name The field name.
   * @param value The text.
   */
  public StoredTextField(String name, String value) {
    super(name, value, TYPE);
  }
}
