// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.layout.LengthOrInteger;

/**
 * The share of one column of a responsive layout.
 */
public class Weight extends ReportElement {

   private LengthOrInteger value;

   public Weight() {
   }

   public LengthOrInteger getValue() {
      return value;
   }

   public void setValue(LengthOrInteger value) {
      this.value = value;
   }
}
