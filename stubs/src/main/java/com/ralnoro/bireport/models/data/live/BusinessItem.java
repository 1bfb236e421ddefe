// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;
import com.ralnoro.bireport.models.data.BusinessItemReferentInterface;

/**
 * A business item. As an entry of an axis or a filter list it only names the item it stands for
 * ({@code reference}); the data items of data sources and data definitions extend it.
 */
public class BusinessItem extends ReportElement
      implements BusinessItemOrResultItemInterface, BusinessItemReferentInterface {

   private String reference;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
