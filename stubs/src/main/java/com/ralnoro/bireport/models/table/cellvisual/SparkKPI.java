// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

public class SparkKPI extends AbstractDataCellVisual {

   public SparkKPI() {
   }
}
