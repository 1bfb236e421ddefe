// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A table column: the data item it shows (`variable`), whether it is visible, its cell.
 */
public class Column extends ReportElement implements ColumnsChildInterface {

   private String variable;
   private Boolean visible;
   private Cell cell;

   public Column() {
   }

   public String getVariable() {
      return variable;
   }

   public void setVariable(String variable) {
      this.variable = variable;
   }

   public Boolean getVisible() {
      return visible;
   }

   public void setVisible(Boolean visible) {
      this.visible = visible;
   }

   public Cell getCell() {
      return cell;
   }

   public void setCell(Cell cell) {
      this.cell = adopt(cell);
   }
}
