// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A level of a hierarchy: names the data item it stands for.
 */
public class Level extends ReportElement {

   private String reference;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
