// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A number: its type says whether fixedValue (an integer) or doubleValue holds it; dynamicValue
 * names a value computed when the report runs.
 */
public class NumberValue extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface,
      DefaultValuePromptInterface, DefaultValueCollectionMemberInterface {

   /** The number types, with the tag written in the type attribute. */
   public enum NumberValueType {
      fixed("fixed");

      private final String tag;

      NumberValueType(String tag) {
         this.tag = tag;
      }

      public String getTag() {
         return tag;
      }
   }

   private String type;
   private long fixedValue;
   private Double doubleValue;
   private String dynamicValue;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public long getFixedValue() {
      return fixedValue;
   }

   public void setFixedValue(long fixedValue) {
      this.fixedValue = fixedValue;
   }

   public Double getDoubleValue() {
      return doubleValue;
   }

   public void setDoubleValue(Double doubleValue) {
      this.doubleValue = doubleValue;
   }

   public String getDynamicValue() {
      return dynamicValue;
   }

   public void setDynamicValue(String dynamicValue) {
      this.dynamicValue = dynamicValue;
   }
}
