// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.constraints;

/**
 * Numeric bounds kept as written (a number or "NaN"); the AsDouble getters parse them.
 */
public class NumericConstraint extends AbstractPromptConstraint {

   private String doubleMin;
   private String doubleMax;

   public String getDoubleMin() {
      return doubleMin;
   }

   public void setDoubleMin(String doubleMin) {
      this.doubleMin = doubleMin;
   }

   public String getDoubleMax() {
      return doubleMax;
   }

   public void setDoubleMax(String doubleMax) {
      this.doubleMax = doubleMax;
   }

   public Double getDoubleMinAsDouble() {
      return toDouble(doubleMin);
   }

   public Double getDoubleMaxAsDouble() {
      return toDouble(doubleMax);
   }

   private static Double toDouble(String value) {
      if (value == null || value.trim().isEmpty()) {
         return null;
      }
      try {
         return Double.valueOf(value.trim());
      } catch (NumberFormatException e) {
         return Double.NaN;
      }
   }
}
