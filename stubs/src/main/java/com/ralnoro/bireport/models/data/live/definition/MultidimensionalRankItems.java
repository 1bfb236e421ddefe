// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The rank items of a multidimensional query, in order.
 */
public class MultidimensionalRankItems extends ReportElement {

   private final List<MultidimensionalRankItemsChildInterface> rankItemList = children();

   public List<MultidimensionalRankItemsChildInterface> getRankItemList() {
      return rankItemList;
   }

   public void add(MultidimensionalRankItemsChildInterface rankItem) {
      rankItemList.add(rankItem);
   }
}
