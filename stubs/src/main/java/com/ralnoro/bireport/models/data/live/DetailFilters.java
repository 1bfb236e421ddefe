// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The business items that filter a query's detail rows.
 * <p>
 * Entries are business items. A plain {@link BusinessItem} (one that only names an item
 * through its reference) belongs to this list and gets it as parent; a data item defined in a
 * data definition or data source is listed by reference and keeps its own parent.
 */
public class DetailFilters extends ReportElement {

   private final List<BusinessItem> businessItemList = new ArrayList<BusinessItem>();

   public List<BusinessItem> getBusinessItemList() {
      return businessItemList;
   }

   public void add(BusinessItem businessItem) {
      if (businessItem != null && businessItem.getClass() == BusinessItem.class) {
         adopt(businessItem);
      }
      businessItemList.add(businessItem);
   }
}
