// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

import com.ralnoro.bireport.models.data.live.BusinessItem;

/**
 * A spark line in a table cell: plotted over a category item (`category`, resolved to
 * `categoryObject`), with data mappings from the table's result to its own.
 */
public class SparkLine extends AbstractDataCellVisual {

   private String category;
   private BusinessItem categoryObject;
   private DataMappings dataMappings;

   public SparkLine() {
   }

   public String getCategory() {
      return categoryObject != null ? categoryObject.getName() : category;
   }

   public void setCategory(String category) {
      this.category = category;
   }

   public BusinessItem getCategoryObject() {
      return categoryObject;
   }

   public void setCategoryObject(BusinessItem categoryObject) {
      this.categoryObject = categoryObject;
   }

   public DataMappings getDataMappings() {
      return dataMappings;
   }

   public void setDataMappings(DataMappings dataMappings) {
      this.dataMappings = adopt(dataMappings);
   }
}
