// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The place of an element in a relative (precision) layout: size, offsets and stacking order.
 */
public class RelativeConstraint extends ReportElement {

   private WidthConstraint widthConstraint;
   private HeightConstraint heightConstraint;
   private HorizontalConstraint horizontalConstraint;
   private VerticalConstraint verticalConstraint;
   private int zIndex;

   public RelativeConstraint() {
   }

   public WidthConstraint getWidthConstraint() {
      return widthConstraint;
   }

   public void setWidthConstraint(WidthConstraint widthConstraint) {
      this.widthConstraint = adopt(widthConstraint);
   }

   public HeightConstraint getHeightConstraint() {
      return heightConstraint;
   }

   public void setHeightConstraint(HeightConstraint heightConstraint) {
      this.heightConstraint = adopt(heightConstraint);
   }

   public HorizontalConstraint getHorizontalConstraint() {
      return horizontalConstraint;
   }

   public void setHorizontalConstraint(HorizontalConstraint horizontalConstraint) {
      this.horizontalConstraint = adopt(horizontalConstraint);
   }

   public VerticalConstraint getVerticalConstraint() {
      return verticalConstraint;
   }

   public void setVerticalConstraint(VerticalConstraint verticalConstraint) {
      this.verticalConstraint = adopt(verticalConstraint);
   }

   public int getzIndex() {
      return zIndex;
   }

   public void setzIndex(int zIndex) {
      this.zIndex = zIndex;
   }
}
