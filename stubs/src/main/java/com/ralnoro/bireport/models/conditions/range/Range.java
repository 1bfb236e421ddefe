// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions.range;

import com.ralnoro.bireport.models.ReportElement;

/** A named set of value ranges that conditions refer to. */
public class Range extends ReportElement {

   private RangeAttrMap rangeAttrMap;

   public RangeAttrMap getRangeAttrMap() {
      return rangeAttrMap;
   }

   public void setRangeAttrMap(RangeAttrMap rangeAttrMap) {
      this.rangeAttrMap = adopt(rangeAttrMap);
   }
}
