// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import com.ralnoro.bireport.models.data.live.AbstractDataItem;

/**
 * A data source item made by a grouping (of the report's groupings) over parameters.
 */
public class GroupedItem extends AbstractDataItem {

   private String grouping;
   private GroupingParameters groupingParameters;

   /** Name of the grouping in the report's groupings. */
   public String getGrouping() {
      return grouping;
   }

   public void setGrouping(String grouping) {
      this.grouping = grouping;
   }

   public GroupingParameters getGroupingParameters() {
      return groupingParameters;
   }

   public void setGroupingParameters(GroupingParameters groupingParameters) {
      this.groupingParameters = adopt(groupingParameters);
   }
}
