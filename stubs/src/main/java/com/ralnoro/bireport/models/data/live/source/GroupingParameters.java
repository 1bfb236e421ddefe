// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class GroupingParameters extends ReportElement {

   private final List<GroupingParameter> groupingParameterList = children();

   public List<GroupingParameter> getGroupingParameterList() {
      return groupingParameterList;
   }
}
