// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.data.live.BusinessItem;

/**
 * A rank item that ranks by one business item (by name in rankBy, resolved in rankByObject).
 */
public class RankItem extends AbstractRankItem implements RankItemsChildInterface, ParentRankItemsChildInterface {

   private String rankBy;
   private BusinessItem rankByObject;

   public String getRankBy() {
      return rankByObject != null ? rankByObject.getName() : rankBy;
   }

   public void setRankBy(String rankBy) {
      this.rankBy = rankBy;
      this.rankByObject = null;
   }

   public BusinessItem getRankByObject() {
      return rankByObject;
   }

   public void setRankByObject(BusinessItem rankByObject) {
      this.rankByObject = rankByObject;
   }
}
