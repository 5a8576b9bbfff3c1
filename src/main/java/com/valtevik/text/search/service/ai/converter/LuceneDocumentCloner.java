/*
 * Builds a new Lucene document that keeps every field of a source document except "text" and
 * carries new content in a fresh "text" field. Each kept field is re-created from its name and
 * value according to its runtime type, so the copy owns new field objects. A field of a type not
 * listed stops the copy with an exception.
 */
package com.valtevik.text.search.service.ai.converter;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

import ro.sync.textsearch.fields.StoredTextField;

public class LuceneDocumentCloner {

  /**
   * Copies every field except "text" and then adds the new content as a TextField. Each field is
   * copied with its own value, so a name with several values keeps all of them.
   */
  public static Document cloneDocumentWithContent(Document source, String content) {
    Document doc = new Document();

    List<IndexableField> fields = source.getFields();

    for (IndexableField field : fields) {

      String name = field.name();
      // Every source "text" field is dropped here, so the result ends with exactly one, added
      // last.
      if(!"text".equals(name)) {
        IndexableField clonedField;
        if(field instanceof IntPoint) {
          clonedField = new IntPoint(name, new int[] {field.numericValue().intValue()});
        } else if(field instanceof StringField) {
          // Copies are always stored, whatever store flag the source field had.
          clonedField = new StringField(name, field.stringValue(), Field.Store.YES);
        } else if(field instanceof TextField) {
          clonedField = new TextField(name, field.stringValue(), Field.Store.YES);
        }  else if(field instanceof StringField) {
          clonedField = new StringField(name, field.stringValue(), Field.Store.YES);
        } else if(field instanceof StoredTextField) {
          clonedField = new StoredTextField(name, field.stringValue());
        } else if(field instanceof StoredField) {
          // A numeric or binary stored value keeps its type.
          Number number = field.numericValue();
          // For a stored Long 42 the Integer test fails and the Long test re-adds it as a long 42,
          // not as text.
          if (number instanceof Integer) {
            clonedField = new StoredField(name, number.intValue());
          } else if (number instanceof Long) {
            clonedField = new StoredField(name, number.longValue());
          } else if (number instanceof Float) {
            clonedField = new StoredField(name, number.floatValue());
          } else if (number instanceof Double) {
            clonedField = new StoredField(name, number.doubleValue());
          } else if (field.binaryValue() != null) {
            // deepCopyOf gives the copy its own bytes instead of sharing the source's array.
            clonedField = new StoredField(name, BytesRef.deepCopyOf(field.binaryValue()));
          } else {
            clonedField = new StoredField(name, field.stringValue());
          }
        } else {
          // One unrecognized field aborts the whole clone, and no partial document is returned.
          throw new IllegalStateException("Unknown type for field " + name + ". Cannot clone " +  field.getClass());
        }
        
        doc.add(clonedField);
      }
    }

    doc.add(new TextField("text", content, Field.Store.YES));

    return doc;
  }
  
}
