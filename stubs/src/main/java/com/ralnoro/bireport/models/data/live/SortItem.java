// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;

/**
 * Sorts a query by the item named by {@code reference}, in a direction ("ascending",
 * "descending").
 */
public class SortItem extends ReportElement {

   private String reference;
   private String sortDirection;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }

   public String getSortDirection() {
      return sortDirection;
   }

   public void setSortDirection(String sortDirection) {
      this.sortDirection = sortDirection;
   }
}
