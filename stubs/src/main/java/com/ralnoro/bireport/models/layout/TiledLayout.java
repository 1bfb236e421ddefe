// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

public class TiledLayout extends AbstractLayoutElement {

   private String orientation;

   public TiledLayout() {
   }

   public String getOrientation() {
      return orientation;
   }

   public void setOrientation(String orientation) {
      this.orientation = orientation;
   }
}
