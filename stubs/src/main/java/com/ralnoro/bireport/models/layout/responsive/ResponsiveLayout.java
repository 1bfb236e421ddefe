// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout.responsive;

import com.ralnoro.bireport.models.layout.AbstractLayoutElement;

import java.util.List;

/**
 * A layout that flows its elements in columns (weights per media target) with an overflow
 * behaviour ("fit", "grow", "scroll", "stack").
 */
public class ResponsiveLayout extends AbstractLayoutElement {

   private String orientation;
   private String overflow;
   private final List<Weights> weightsList = children();

   public ResponsiveLayout() {
   }

   public String getOrientation() {
      return orientation;
   }

   public void setOrientation(String orientation) {
      this.orientation = orientation;
   }

   public String getOverflow() {
      return overflow;
   }

   public void setOverflow(String overflow) {
      this.overflow = overflow;
   }

   public List<Weights> getWeightsList() {
      return weightsList;
   }

   /**
    * Replaces the weights; null removes them all.
    */
   public void setWeightsList(List<Weights> weightsList) {
      if (weightsList == this.weightsList) {
         return;
      }
      this.weightsList.clear();
      if (weightsList != null) {
         this.weightsList.addAll(weightsList);
      }
   }

   public void add(Weights weights) {
      weightsList.add(weights);
   }
}
