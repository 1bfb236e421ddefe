// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

/**
 * A data item of a relational query: its usage, and how a date or numeric base is binned.
 */
public class RelationalDataItem extends QueryDataItem {

   private String usage;
   private String binOption;
   private Integer fixedBinCardinality;
   private Integer maxCardinality;
   private Integer minCardinality;

   public String getUsage() {
      return usage;
   }

   public void setUsage(String usage) {
      this.usage = usage;
   }

   public String getBinOption() {
      return binOption;
   }

   public void setBinOption(String binOption) {
      this.binOption = binOption;
   }

   public Integer getFixedBinCardinality() {
      return fixedBinCardinality;
   }

   public void setFixedBinCardinality(Integer fixedBinCardinality) {
      this.fixedBinCardinality = fixedBinCardinality;
   }

   public Integer getMaxCardinality() {
      return maxCardinality;
   }

   public void setMaxCardinality(Integer maxCardinality) {
      this.maxCardinality = maxCardinality;
   }

   public Integer getMinCardinality() {
      return minCardinality;
   }

   public void setMinCardinality(Integer minCardinality) {
      this.minCardinality = minCardinality;
   }
}
