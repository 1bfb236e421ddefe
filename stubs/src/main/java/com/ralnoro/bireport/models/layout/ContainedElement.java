// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveConstraint;

/**
 * An entry of a layout (a Container or a Visual): its size and its placement constraints.
 */
public class ContainedElement extends ReportElement {

   private Length width;
   private Length height;
   private RelativeConstraint relativeConstraint;
   private ResponsiveConstraint responsiveConstraint;

   public ContainedElement() {
   }

   public Length getWidth() {
      return width;
   }

   public void setWidth(Length width) {
      this.width = width;
   }

   public Length getHeight() {
      return height;
   }

   public void setHeight(Length height) {
      this.height = height;
   }

   public RelativeConstraint getRelativeConstraint() {
      return relativeConstraint;
   }

   public void setRelativeConstraint(RelativeConstraint relativeConstraint) {
      this.relativeConstraint = adopt(relativeConstraint);
   }

   public ResponsiveConstraint getResponsiveConstraint() {
      return responsiveConstraint;
   }

   public void setResponsiveConstraint(ResponsiveConstraint responsiveConstraint) {
      this.responsiveConstraint = adopt(responsiveConstraint);
   }
}
