// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.grouping;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class Groupings extends ReportElement {

   private final List<Grouping> groupingList = children();

   public List<Grouping> getGroupingList() {
      return groupingList;
   }
}
