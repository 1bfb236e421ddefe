// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions.range;

import com.ralnoro.bireport.models.ReportElement;

/** One interval of a range; the bounds are kept as written (a number or "NaN"). */
public class AttrRange extends ReportElement {

   private String minValue;
   private String maxValue;

   public String getMinValue() {
      return minValue;
   }

   public void setMinValue(String minValue) {
      this.minValue = minValue;
   }

   public String getMaxValue() {
      return maxValue;
   }

   public void setMaxValue(String maxValue) {
      this.maxValue = maxValue;
   }
}
