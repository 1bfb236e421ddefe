// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

public class HeightConstraint extends ReportElement {

   private Length height;

   public HeightConstraint() {
   }

   public Length getHeight() {
      return height;
   }

   public void setHeight(Length height) {
      this.height = height;
   }
}
