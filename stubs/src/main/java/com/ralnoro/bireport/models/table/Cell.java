// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table;

import com.ralnoro.bireport.models.ReportElement;

public class Cell extends ReportElement {

   private CellVisuals cellVisuals;

   public Cell() {
   }

   public CellVisuals getCellVisuals() {
      return cellVisuals;
   }

   public void setCellVisuals(CellVisuals cellVisuals) {
      this.cellVisuals = adopt(cellVisuals);
   }
}
