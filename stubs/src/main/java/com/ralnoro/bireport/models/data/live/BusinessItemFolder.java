// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The items of a data source.
 */
public class BusinessItemFolder extends ReportElement {

   private final List<BusinessItemFolderContentInterface> businessItemFolderContentList = children();

   public List<BusinessItemFolderContentInterface> getBusinessItemFolderContentList() {
      return businessItemFolderContentList;
   }

   /** The same live list as {@link #getBusinessItemFolderContentList()}. */
   public List<BusinessItemFolderContentInterface> getList() {
      return businessItemFolderContentList;
   }

   public void add(BusinessItemFolderContentInterface item) {
      businessItemFolderContentList.add(item);
   }
}
