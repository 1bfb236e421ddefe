// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

/**
 * One item of a SyntheticItems group, named by its purpose (e.g. "median").
 */
public class Item extends ReportElement {

   private String purpose;

   public String getPurpose() {
      return purpose;
   }

   public void setPurpose(String purpose) {
      this.purpose = purpose;
   }
}
