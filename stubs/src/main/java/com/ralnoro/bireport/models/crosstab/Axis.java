// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.crosstab;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * A crosstab axis ("row", "column") and its dimensions.
 */
public class Axis extends ReportElement {

   private String type;
   private final List<AxisDimensionInterface> dimensionList = children();

   public Axis() {
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public List<AxisDimensionInterface> getDimensionList() {
      return dimensionList;
   }
}
