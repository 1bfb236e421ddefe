// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The rank items of a query, in order.
 */
public class RankItems extends ReportElement {

   private final List<RankItemsChildInterface> rankItemList = children();

   public List<RankItemsChildInterface> getRankItemList() {
      return rankItemList;
   }
}
