// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.names.UniquelyNamedElementInterface;

/**
 * A data item of a data definition's business items. It rests on a base item (by name, or
 * resolved to the element in baseObject).
 */
public class QueryDataItem extends BusinessItem
      implements BusinessItemsContentInterface, BusinessItemOrResultItemInterface, UniquelyNamedElementInterface {

   private String base;
   private BusinessItem baseObject;
   private String label;
   private String aggregation;

   public String getBase() {
      return baseObject != null ? baseObject.getName() : base;
   }

   public void setBase(String base) {
      this.base = base;
      this.baseObject = null;
   }

   public BusinessItem getBaseObject() {
      return baseObject;
   }

   public void setBaseObject(BusinessItem baseObject) {
      this.baseObject = baseObject;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getAggregation() {
      return aggregation;
   }

   public void setAggregation(String aggregation) {
      this.aggregation = aggregation;
   }

   /**
    * The nearest ancestor of the given type, or null when there is none.
    */
   public ReportElement findClosestParent(Class<?> type) {
      ReportElement element = getParent();
      while (element != null && !type.isInstance(element)) {
         element = element.getParent();
      }
      return element;
   }
}
