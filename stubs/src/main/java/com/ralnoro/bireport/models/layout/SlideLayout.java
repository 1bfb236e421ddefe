// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

public class SlideLayout extends AbstractLayoutElement {

   private String orientation;

   public SlideLayout() {
   }

   public String getOrientation() {
      return orientation;
   }

   public void setOrientation(String orientation) {
      this.orientation = orientation;
   }
}
