// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

/**
 * A data item computed by the query itself (for example a frequency count).
 */
public class PredefinedDataItem extends QueryDataItem {

   private String calculation;
   private String format;
   private String total;

   public String getCalculation() {
      return calculation;
   }

   public void setCalculation(String calculation) {
      this.calculation = calculation;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public String getTotal() {
      return total;
   }

   public void setTotal(String total) {
      this.total = total;
   }
}
