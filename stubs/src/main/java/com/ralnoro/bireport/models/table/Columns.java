// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

public class Columns extends ReportElement {

   private final List<ColumnsChildInterface> columnsList = children();

   public Columns() {
   }

   public List<ColumnsChildInterface> getColumnsList() {
      return columnsList;
   }

   public void add(ColumnsChildInterface column) {
      columnsList.add(column);
   }

   public int size() {
      return columnsList.size();
   }
}
