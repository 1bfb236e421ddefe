// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.data.live.geomap.GeoInfo;
import com.ralnoro.bireport.models.data.sorting.CustomSort;

/**
 * The properties that the items of a data source's business item folder share.
 */
public class AbstractDataItem extends BusinessItem implements BusinessItemFolderContentInterface {

   private String label;
   private String externalReference;
   private String usage;
   private String format;
   private String dataType;
   private String aggregation;
   private String sortOn;
   private String innerInterval;
   private String outerInterval;
   private boolean hidden;
   private String customSort;
   private CustomSort customSortObject;
   private GeoInfo geoInfo;

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getExternalReference() {
      return externalReference;
   }

   public void setExternalReference(String externalReference) {
      this.externalReference = externalReference;
   }

   public String getUsage() {
      return usage;
   }

   public void setUsage(String usage) {
      this.usage = usage;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public String getDataType() {
      return dataType;
   }

   public void setDataType(String dataType) {
      this.dataType = dataType;
   }

   public String getAggregation() {
      return aggregation;
   }

   public void setAggregation(String aggregation) {
      this.aggregation = aggregation;
   }

   public String getSortOn() {
      return sortOn;
   }

   public void setSortOn(String sortOn) {
      this.sortOn = sortOn;
   }

   public String getInnerInterval() {
      return innerInterval;
   }

   public void setInnerInterval(String innerInterval) {
      this.innerInterval = innerInterval;
   }

   public String getOuterInterval() {
      return outerInterval;
   }

   public void setOuterInterval(String outerInterval) {
      this.outerInterval = outerInterval;
   }

   public boolean isHidden() {
      return hidden;
   }

   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   /** Name of the custom sort of this item. */
   public String getCustomSort() {
      return customSortObject != null ? customSortObject.getName() : customSort;
   }

   public void setCustomSort(String customSort) {
      this.customSort = customSort;
   }

   public CustomSort getCustomSortObject() {
      return customSortObject;
   }

   public void setCustomSortObject(CustomSort customSortObject) {
      this.customSortObject = customSortObject;
   }

   public GeoInfo getGeoInfo() {
      return geoInfo;
   }

   public void setGeoInfo(GeoInfo geoInfo) {
      this.geoInfo = adopt(geoInfo);
   }
}
