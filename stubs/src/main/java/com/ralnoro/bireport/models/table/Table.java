// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;

import java.util.List;

public class Table extends VisualElementWithResultDefinitions {

   private String columnSizing;
   private String applyDynamicBrushes;
   private Columns columns;

   public Table() {
   }

   public String getColumnSizing() {
      return columnSizing;
   }

   public void setColumnSizing(String columnSizing) {
      this.columnSizing = columnSizing;
   }

   public String getApplyDynamicBrushes() {
      return applyDynamicBrushes;
   }

   public void setApplyDynamicBrushes(String applyDynamicBrushes) {
      this.applyDynamicBrushes = applyDynamicBrushes;
   }

   public Columns getColumns() {
      return columns;
   }

   public void setColumns(Columns columns) {
      this.columns = adopt(columns);
   }

   /**
    * Names the data definition the table shows (a table shows one: the first name is taken, an
    * empty list or null clears the reference).
    */
   public void setDataDefinitionNameList(List<String> dataDefinitionNames) {
      setDataObject(null);
      setData(dataDefinitionNames == null || dataDefinitionNames.isEmpty() ? null : dataDefinitionNames.get(0));
   }
}
