// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The rank items of a ParentDataDefinition, in order.
 */
public class ParentRankItems extends ReportElement {

   private final List<ParentRankItemsChildInterface> list = children();

   public List<ParentRankItemsChildInterface> getList() {
      return list;
   }

   public void add(ParentRankItemsChildInterface rankItem) {
      list.add(rankItem);
   }
}
