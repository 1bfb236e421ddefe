// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.sorting;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A user-defined order of values.
 */
public class CustomSort extends ReportElement {

   private String type;
   private String binUnit;
   private final List<SortValue> valueList = children();

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getBinUnit() {
      return binUnit;
   }

   public void setBinUnit(String binUnit) {
      this.binUnit = binUnit;
   }

   public List<SortValue> getValueList() {
      return valueList;
   }
}
