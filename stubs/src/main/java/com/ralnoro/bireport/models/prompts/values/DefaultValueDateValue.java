// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A default date: value is the date as a number (as written, "NaN" when unset), dynamicValue
 * names a date computed when the report runs.
 */
public class DefaultValueDateValue extends ReportElement implements DefaultValuePromptInterface,
      DefaultValueCollectionMemberInterface {

   private String value;
   private String dynamicValue;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   /** The value as a number: null when there is none, NaN when it is not a number. */
   public Double getValueAsDouble() {
      if (value == null || value.trim().isEmpty()) {
         return null;
      }
      try {
         return Double.valueOf(value.trim());
      } catch (NumberFormatException e) {
         return Double.NaN;
      }
   }

   public String getDynamicValue() {
      return dynamicValue;
   }

   public void setDynamicValue(String dynamicValue) {
      this.dynamicValue = dynamicValue;
   }
}
