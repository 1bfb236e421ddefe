// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.constraints;

public class DateConstraint extends AbstractPromptConstraint {

   private Double min;
   private Double max;

   public Double getMin() {
      return min;
   }

   public void setMin(Double min) {
      this.min = min;
   }

   public Double getMax() {
      return max;
   }

   public void setMax(Double max) {
      this.max = max;
   }
}
