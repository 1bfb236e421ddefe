// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The rank settings for one hierarchy level (named by uniqueLevelName).
 */
public class RankLevel extends ReportElement {

   private String uniqueLevelName;
   private String subset;
   private String n;
   private boolean other;
   private boolean includeTies;
   private boolean includeMissing;

   public String getUniqueLevelName() {
      return uniqueLevelName;
   }

   public void setUniqueLevelName(String uniqueLevelName) {
      this.uniqueLevelName = uniqueLevelName;
   }

   public String getSubset() {
      return subset;
   }

   public void setSubset(String subset) {
      this.subset = subset;
   }

   public String getN() {
      return n;
   }

   public void setN(String n) {
      this.n = n;
   }

   public boolean isOther() {
      return other;
   }

   public void setOther(boolean other) {
      this.other = other;
   }

   public boolean isIncludeTies() {
      return includeTies;
   }

   public void setIncludeTies(boolean includeTies) {
      this.includeTies = includeTies;
   }

   public boolean isIncludeMissing() {
      return includeMissing;
   }

   public void setIncludeMissing(boolean includeMissing) {
      this.includeMissing = includeMissing;
   }
}
