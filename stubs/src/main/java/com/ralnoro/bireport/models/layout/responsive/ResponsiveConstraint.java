// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The place of an element in a responsive layout.
 */
public class ResponsiveConstraint extends ReportElement {

   private WidthConstraint widthConstraint;
   private HeightConstraint heightConstraint;
   private HorizontalConstraint horizontalConstraint;
   private VerticalConstraint verticalConstraint;
   private Integer zIndex;

   public ResponsiveConstraint() {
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

   public Integer getzIndex() {
      return zIndex;
   }

   public void setzIndex(Integer zIndex) {
      this.zIndex = zIndex;
   }

   /** Same as setzIndex (the stacking order; higher is in front). */
   public void setZIndex(int zIndex) {
      this.zIndex = zIndex;
   }
}
