// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

public class VerticalConstraint extends ReportElement {

   private Length offset;

   public VerticalConstraint() {
   }

   public Length getOffset() {
      return offset;
   }

   public void setOffset(Length offset) {
      this.offset = offset;
   }
}
