// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.layout.LengthOrInteger;

/**
 * An offset of an element from its anchor (the name of a layout container).
 */
public class HorizontalConstraint extends ReportElement {

   private LengthOrInteger offset;
   private String anchor;

   public HorizontalConstraint() {
   }

   public LengthOrInteger getOffset() {
      return offset;
   }

   public void setOffset(LengthOrInteger offset) {
      this.offset = offset;
   }

   public String getAnchor() {
      return anchor;
   }

   public void setAnchor(String anchor) {
      this.anchor = anchor;
   }
}
