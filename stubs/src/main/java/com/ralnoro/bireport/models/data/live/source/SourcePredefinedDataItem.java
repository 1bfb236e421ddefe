// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataItem;

/**
 * A data source item with a predefined calculation (such as a frequency), optionally over a
 * base item.
 */
public class SourcePredefinedDataItem extends DataItem {

   private String calculation;
   private String total;
   private String base;
   private BusinessItem baseObject;

   public String getCalculation() {
      return calculation;
   }

   public void setCalculation(String calculation) {
      this.calculation = calculation;
   }

   public String getTotal() {
      return total;
   }

   public void setTotal(String total) {
      this.total = total;
   }

   /** Name of the base item. */
   public String getBase() {
      return baseObject != null ? baseObject.getName() : base;
   }

   public void setBase(String base) {
      this.base = base;
   }

   public BusinessItem getBaseObject() {
      return baseObject;
   }

   public void setBaseObject(BusinessItem baseObject) {
      this.baseObject = baseObject;
   }
}
