// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions.range;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class RangeAttrMap extends ReportElement {

   private final List<AttrRange> attrRangeList = children();

   public List<AttrRange> getAttrRangeList() {
      return attrRangeList;
   }
}
