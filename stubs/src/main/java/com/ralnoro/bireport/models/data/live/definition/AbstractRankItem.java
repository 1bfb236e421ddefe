// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.BusinessItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What every rank item has: the subset kept ("top", "bottom", "all"), how many (n), the rank
 * type, the flags, and the items it groups by.
 */
public abstract class AbstractRankItem extends ReportElement {

   private String subset;
   private String n;
   private String type;
   private boolean other;
   private boolean includeTies;
   private boolean includeMissing;
   private final List<GroupByReference> groupByReferenceList = children();

   public String getSubset() {
      return subset;
   }

   public void setSubset(String subset) {
      this.subset = subset;
   }

   public String getN() {
      return n;
   }

   public void setN(String n) {
      this.n = n;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public boolean isOther() {
      return other;
   }

   public void setOther(boolean other) {
      this.other = other;
   }

   public boolean isIncludeTies() {
      return includeTies;
   }

   public void setIncludeTies(boolean includeTies) {
      this.includeTies = includeTies;
   }

   public boolean isIncludeMissing() {
      return includeMissing;
   }

   public void setIncludeMissing(boolean includeMissing) {
      this.includeMissing = includeMissing;
   }

   public List<GroupByReference> getGroupByReferenceList() {
      return groupByReferenceList;
   }

   public void setGroupByReferenceList(List<GroupByReference> references) {
      if (references == groupByReferenceList) {
         return;
      }
      List<GroupByReference> copy = references == null
            ? new ArrayList<GroupByReference>() : new ArrayList<GroupByReference>(references);
      groupByReferenceList.clear();
      groupByReferenceList.addAll(copy);
   }

   /**
    * A business item the rank groups by: its name in groupByName, resolved to the element in
    * groupByNameObject.
    */
   public static class GroupByReference extends ReportElement {

      private String groupByName;
      private BusinessItem groupByNameObject;

      public GroupByReference() {
      }

      public GroupByReference(BusinessItem groupByNameObject, String groupByName) {
         this.groupByNameObject = groupByNameObject;
         this.groupByName = groupByName;
      }

      public String getGroupByName() {
         return groupByNameObject != null ? groupByNameObject.getName() : groupByName;
      }

      public void setGroupByName(String groupByName) {
         this.groupByName = groupByName;
         this.groupByNameObject = null;
      }

      public BusinessItem getGroupByNameObject() {
         return groupByNameObject;
      }

      public void setGroupByNameObject(BusinessItem groupByNameObject) {
         this.groupByNameObject = groupByNameObject;
      }
   }
}
