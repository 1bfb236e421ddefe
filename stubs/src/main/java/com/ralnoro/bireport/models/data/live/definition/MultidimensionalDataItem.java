// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

/**
 * A data item of a multidimensional query; its base is typically a hierarchy.
 */
public class MultidimensionalDataItem extends QueryDataItem {

   private boolean includeAssociatedColumns;

   public boolean isIncludeAssociatedColumns() {
      return includeAssociatedColumns;
   }

   public void setIncludeAssociatedColumns(boolean includeAssociatedColumns) {
      this.includeAssociatedColumns = includeAssociatedColumns;
   }
}
