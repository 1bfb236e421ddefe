// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A timeframe over a temporal data item.
 */
public class Timeframe extends ReportElement {

   private String label;
   private String temporalDataItem;

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getTemporalDataItem() {
      return temporalDataItem;
   }

   public void setTemporalDataItem(String temporalDataItem) {
      this.temporalDataItem = temporalDataItem;
   }
}
