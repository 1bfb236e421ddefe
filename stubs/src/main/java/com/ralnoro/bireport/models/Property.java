// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

/**
 * A key/value pair of the report's Properties.
 */
public class Property extends ReportElement {

   private String propertyKey;
   private String value;

   public Property() {
   }

   public Property(String propertyKey, String value) {
      this.propertyKey = propertyKey;
      this.value = value;
   }

   public String getPropertyKey() {
      return propertyKey;
   }

   public void setPropertyKey(String propertyKey) {
      this.propertyKey = propertyKey;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
