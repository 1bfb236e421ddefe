// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/** A date range: min and max as ISO 8601 instants or relative dates. */
public class DateRange extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface {

   private String min;
   private String max;
   private String sasDateType;
   private String binUnit;

   public String getMin() {
      return min;
   }

   public void setMin(String min) {
      this.min = min;
   }

   public String getMax() {
      return max;
   }

   public void setMax(String max) {
      this.max = max;
   }

   public String getSasDateType() {
      return sasDateType;
   }

   public void setSasDateType(String sasDateType) {
      this.sasDateType = sasDateType;
   }

   public String getBinUnit() {
      return binUnit;
   }

   public void setBinUnit(String binUnit) {
      this.binUnit = binUnit;
   }
}
