// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItems;

/**
 * A crossing query: items on row and column axes, sorting per axis, totals and subtotals.
 */
public class MultidimensionalQuery extends BaseAbstractQuery {

   private SortItems rowSortItems;
   private SortItems columnSortItems;
   private MultidimensionalRankItems multidimensionalRankItems;
   private boolean rowTotals;
   private boolean rowSubtotals;
   private boolean columnTotals;
   private boolean columnSubtotals;

   public SortItems getRowSortItems() {
      return rowSortItems;
   }

   public void setRowSortItems(SortItems rowSortItems) {
      this.rowSortItems = adopt(rowSortItems);
   }

   public SortItems getColumnSortItems() {
      return columnSortItems;
   }

   public void setColumnSortItems(SortItems columnSortItems) {
      this.columnSortItems = adopt(columnSortItems);
   }

   public MultidimensionalRankItems getMultidimensionalRankItems() {
      return multidimensionalRankItems;
   }

   public void setMultidimensionalRankItems(MultidimensionalRankItems multidimensionalRankItems) {
      this.multidimensionalRankItems = adopt(multidimensionalRankItems);
   }

   public boolean isRowTotals() {
      return rowTotals;
   }

   public void setRowTotals(boolean rowTotals) {
      this.rowTotals = rowTotals;
   }

   public boolean isRowSubtotals() {
      return rowSubtotals;
   }

   public void setRowSubtotals(boolean rowSubtotals) {
      this.rowSubtotals = rowSubtotals;
   }

   public boolean isColumnTotals() {
      return columnTotals;
   }

   public void setColumnTotals(boolean columnTotals) {
      this.columnTotals = columnTotals;
   }

   public boolean isColumnSubtotals() {
      return columnSubtotals;
   }

   public void setColumnSubtotals(boolean columnSubtotals) {
      this.columnSubtotals = columnSubtotals;
   }
}
