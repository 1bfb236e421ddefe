// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.BusinessItemReferentInterface;

import java.util.List;

/**
 * A rank item of a multidimensional query: it ranks the levels in rankLevelList by a measure.
 */
public class MultidimensionalRankItem extends AbstractRankItem implements MultidimensionalRankItemsChildInterface {

   private RankBy rankBy;
   private final List<RankLevel> rankLevelList = children();

   public RankBy getRankBy() {
      return rankBy;
   }

   public void setRankBy(RankBy rankBy) {
      this.rankBy = adopt(rankBy);
   }

   public List<RankLevel> getRankLevelList() {
      return rankLevelList;
   }

   /**
    * The measure ranked by (its name in measure, resolved to the element in measureObject).
    */
   public static class RankBy extends ReportElement {

      private String measure;
      private BusinessItemReferentInterface measureObject;

      public String getMeasure() {
         return measureObject != null ? measureObject.getName() : measure;
      }

      public void setMeasure(String measure) {
         this.measure = measure;
         this.measureObject = null;
      }

      public BusinessItemReferentInterface getMeasureObject() {
         return measureObject;
      }

      public void setMeasureObject(BusinessItemReferentInterface measureObject) {
         this.measureObject = measureObject;
      }
   }
}
