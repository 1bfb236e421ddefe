// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

public class HorizontalConstraint extends ReportElement {

   private Length offset;

   public HorizontalConstraint() {
   }

   public Length getOffset() {
      return offset;
   }

   public void setOffset(Length offset) {
      this.offset = offset;
   }
}
