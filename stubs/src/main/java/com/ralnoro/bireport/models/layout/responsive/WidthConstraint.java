// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The widths of an element, one per media target.
 */
public class WidthConstraint extends ReportElement {

   private final List<Width> widthList = children();

   public WidthConstraint() {
   }

   public List<Width> getWidthList() {
      return widthList;
   }

   public void add(Width width) {
      widthList.add(width);
   }
}
