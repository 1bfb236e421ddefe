// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/** A numeric range; its type (a NumberValue.NumberValueType tag) says which pair of bounds holds it. */
public class NumericRange extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface {

   private String type;
   private long fixedMinValue;
   private long fixedMaxValue;
   private double doubleMinValue;
   private double doubleMaxValue;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public long getFixedMinValue() {
      return fixedMinValue;
   }

   public void setFixedMinValue(long fixedMinValue) {
      this.fixedMinValue = fixedMinValue;
   }

   public long getFixedMaxValue() {
      return fixedMaxValue;
   }

   public void setFixedMaxValue(long fixedMaxValue) {
      this.fixedMaxValue = fixedMaxValue;
   }

   public double getDoubleMinValue() {
      return doubleMinValue;
   }

   public void setDoubleMinValue(double doubleMinValue) {
      this.doubleMinValue = doubleMinValue;
   }

   public double getDoubleMaxValue() {
      return doubleMaxValue;
   }

   public void setDoubleMaxValue(double doubleMaxValue) {
      this.doubleMaxValue = doubleMaxValue;
   }
}
