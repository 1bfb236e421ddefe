// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * A rank item of a ParentDataDefinition; it can also carry rank levels.
 */
public class ParentRankItem extends RankItem {

   private final List<RankLevel> rankLevelList = children();

   public List<RankLevel> getRankLevelList() {
      return rankLevelList;
   }

   public void setRankLevelList(List<RankLevel> rankLevels) {
      if (rankLevels == rankLevelList) {
         return;
      }
      List<RankLevel> copy = rankLevels == null ? new ArrayList<RankLevel>() : new ArrayList<RankLevel>(rankLevels);
      rankLevelList.clear();
      rankLevelList.addAll(copy);
   }
}
