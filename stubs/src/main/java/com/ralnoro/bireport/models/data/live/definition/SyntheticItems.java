// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of synthetic items that a procedural query produces, optionally for one root item.
 */
public class SyntheticItems extends ReportElement
      implements BusinessItemsContentInterface, UniquelyNamedElementInterface {

   private String root;
   private final List<Item> itemList = children();

   public String getRoot() {
      return root;
   }

   public void setRoot(String root) {
      this.root = root;
   }

   public List<Item> getItemList() {
      return itemList;
   }

   public void setItemList(List<Item> items) {
      if (items == itemList) {
         return;
      }
      List<Item> copy = new ArrayList<Item>(items);
      itemList.clear();
      itemList.addAll(copy);
   }
}
