// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.sorting;

import com.ralnoro.bireport.models.ReportElement;

public class SortValue extends ReportElement {

   private String value;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
