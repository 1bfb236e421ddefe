// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class SortItems extends ReportElement {

   private final List<SortItem> sortItemList = children();

   public List<SortItem> getSortItemList() {
      return sortItemList;
   }

   /** The same live list as {@link #getSortItemList()}. */
   public List<SortItem> getList() {
      return sortItemList;
   }

   public void add(SortItem sortItem) {
      sortItemList.add(sortItem);
   }

   public SortItem get(int index) {
      return sortItemList.get(index);
   }

   public int size() {
      return sortItemList.size();
   }
}
