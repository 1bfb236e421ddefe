// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

/**
 * An argument value: a floating-point value.
 */
public class DoubleValue extends ReportElement implements ArgumentValueInterface {

   private double value;

   public double getValue() {
      return value;
   }

   public void setValue(double value) {
      this.value = value;
   }
}
