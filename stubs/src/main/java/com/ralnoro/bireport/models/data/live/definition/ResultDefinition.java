// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.names.UniqueNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One result set of a data definition, identified by its purpose ("primary", "analysis", ...).
 * It can name SyntheticItems groups of the business items (syntheticItemsNameList).
 */
public class ResultDefinition extends ReportElement {

   private String purpose;
   private Long maxRows;
   private String maxRowsLookup;
   private String maxRowsBehavior;
   private final List<String> syntheticItemsNameList = new ArrayList<String>();

   public String getPurpose() {
      return purpose;
   }

   public void setPurpose(String purpose) {
      this.purpose = purpose;
   }

   public Long getMaxRows() {
      return maxRows;
   }

   public void setMaxRows(Long maxRows) {
      this.maxRows = maxRows;
   }

   public void setMaxRows(Integer maxRows) {
      this.maxRows = maxRows == null ? null : Long.valueOf(maxRows.longValue());
   }

   public String getMaxRowsLookup() {
      return maxRowsLookup;
   }

   public void setMaxRowsLookup(String maxRowsLookup) {
      this.maxRowsLookup = maxRowsLookup;
   }

   public String getMaxRowsBehavior() {
      return maxRowsBehavior;
   }

   public void setMaxRowsBehavior(String maxRowsBehavior) {
      this.maxRowsBehavior = maxRowsBehavior;
   }

   public List<String> getSyntheticItemsNameList() {
      return syntheticItemsNameList;
   }

   public void setSyntheticItemsNameList(List<String> names) {
      if (names == syntheticItemsNameList) {
         return;
      }
      List<String> copy = names == null ? new ArrayList<String>() : new ArrayList<String>(names);
      syntheticItemsNameList.clear();
      syntheticItemsNameList.addAll(copy);
   }

   /**
    * The SyntheticItems groups named in syntheticItemsNameList, looked up in the report (or the
    * outermost element this one sits in), in list order; names that name no such group are left out.
    */
   public List<ReportElement> getSyntheticItemsObjectList() {
      ReportElement root = this;
      while (root.getParent() != null) {
         root = root.getParent();
      }
      List<ReportElement> objects = new ArrayList<ReportElement>();
      for (String name : syntheticItemsNameList) {
         ReportElement element = UniqueNameUtils.findElementByName(root, name);
         if (element instanceof SyntheticItems) {
            objects.add(element);
         }
      }
      return objects;
   }
}
