package com.valtevik.text.search.service.ai.converter;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;

import ro.sync.textsearch.fields.StoredTextField;

public class LuceneDocumentCloner {

  /**
   * Copies every field except "text" and then adds the new content as a TextField. Multiple fields
   * with the same name all resolve to the first value through getField and get.
   */
  public static Document cloneDocumentWithContent(Document source, String content) {
    Document doc = new Document();

    List<IndexableField> fields = source.getFields();

    for (IndexableField field : fields) {

      String name = field.name();
      // The original "text" field is skipped here, because the new content replaces it below.
      if(!"text".equals(name)) {
        IndexableField sourceField = source.getField(name);
        IndexableField clonedField;
        if(sourceField instanceof IntPoint) {
          clonedField = new IntPoint(name, new int[] {sourceField.numericValue().intValue()});
        } else if(sourceField instanceof StringField) {
          clonedField = new StringField(name, source.get(name), Field.Store.YES);
        } else if(sourceField instanceof TextField) {
          clonedField = new TextField(name, source.get(name), Field.Store.YES);
        }  else if(sourceField instanceof StringField) {
          clonedField = new StringField(name, source.get(name), Field.Store.YES);
        } else if(sourceField instanceof StoredTextField) {
          clonedField = new StoredTextField(name, source.get(name));
        } else if(sourceField instanceof StoredField) {
          // Only the string value is carried over. A numeric or binary stored field loses its
          // value.
          clonedField = new StoredField(name, source.get(name));
        } else {
          throw new IllegalStateException("Unknown type for field " + name + ". Cannot clone " +  sourceField.getClass());
        }
        
        doc.add(clonedField);
      }
    }

    doc.add(new TextField("text", content, Field.Store.YES));

    return doc;
  }
  
}
