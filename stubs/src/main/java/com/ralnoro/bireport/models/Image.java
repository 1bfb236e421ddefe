// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

public class Image extends VisualElement {

   private String scaleType;

   public Image() {
   }

   public String getScaleType() {
      return scaleType;
   }

   public void setScaleType(String scaleType) {
      this.scaleType = scaleType;
   }
}
