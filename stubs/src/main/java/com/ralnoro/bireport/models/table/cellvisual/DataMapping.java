// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

import com.ralnoro.bireport.models.ReportElement;

/**
 * Maps the rows of one result (`sourceData`) to those of another (`targetData`).
 */
public class DataMapping extends ReportElement {

   private String sourceData;
   private String targetData;

   public DataMapping() {
   }

   public String getSourceData() {
      return sourceData;
   }

   public void setSourceData(String sourceData) {
      this.sourceData = sourceData;
   }

   public String getTargetData() {
      return targetData;
   }

   public void setTargetData(String targetData) {
      this.targetData = targetData;
   }
}
