// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * The business items of a data definition, in order.
 */
public class BusinessItems extends ReportElement {

   private final List<BusinessItemsContentInterface> businessItemsContentList = children();

   public List<BusinessItemsContentInterface> getBusinessItemsContentList() {
      return businessItemsContentList;
   }

   public void add(BusinessItemsContentInterface item) {
      businessItemsContentList.add(item);
   }
}
