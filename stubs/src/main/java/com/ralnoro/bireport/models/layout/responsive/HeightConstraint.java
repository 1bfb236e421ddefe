// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The heights of an element, one per media target.
 */
public class HeightConstraint extends ReportElement {

   private final List<Height> heightList = children();

   public HeightConstraint() {
   }

   public List<Height> getHeightList() {
      return heightList;
   }

   public void add(Height height) {
      heightList.add(height);
   }
}
