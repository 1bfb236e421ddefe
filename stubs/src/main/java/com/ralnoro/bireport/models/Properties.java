// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import java.util.List;

/**
 * Holder of the report's properties, in order (a key may occur more than once).
 */
public class Properties extends ReportElement {

   private final List<Property> propertyList = children();

   public Properties() {
   }

   public List<Property> getPropertyList() {
      return propertyList;
   }

   public void add(Property property) {
      propertyList.add(property);
   }

   /**
    * Sets the value of the first property with this key, or adds a property when there is none.
    */
   public void putProperty(String key, String value) {
      for (Property property : propertyList) {
         if (java.util.Objects.equals(property.getPropertyKey(), key)) {
            property.setValue(value);
            return;
         }
      }
      propertyList.add(new Property(key, value));
   }
}
