// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

public class WidthConstraint extends ReportElement {

   private Length width;

   public WidthConstraint() {
   }

   public Length getWidth() {
      return width;
   }

   public void setWidth(Length width) {
      this.width = width;
   }
}
