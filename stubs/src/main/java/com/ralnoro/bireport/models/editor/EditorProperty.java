// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.editor;

import com.ralnoro.bireport.models.ReportElement;

/** A key/value pair the report editor keeps on an element. */
public class EditorProperty extends ReportElement {

   private String key;
   private String value;

   public EditorProperty() {
   }

   public EditorProperty(String key, String value) {
      this.key = key;
      this.value = value;
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   /** Another name for the key (callers use both). */
   public String getPropertyKey() {
      return key;
   }

   public void setPropertyKey(String propertyKey) {
      this.key = propertyKey;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
