// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A fixed region that a geo item belongs to.
 */
public class AssociatedRegion extends ReportElement {

   private String regionId;
   private GeoInfo.Token regionType;
   private String regionDisplay;
   private String regionTypeLabel;

   public String getRegionId() {
      return regionId;
   }

   public void setRegionId(String regionId) {
      this.regionId = regionId;
   }

   public GeoInfo.Token getRegionType() {
      return regionType;
   }

   public void setRegionType(GeoInfo.Token regionType) {
      this.regionType = regionType;
   }

   public String getRegionDisplay() {
      return regionDisplay;
   }

   public void setRegionDisplay(String regionDisplay) {
      this.regionDisplay = regionDisplay;
   }

   public String getRegionTypeLabel() {
      return regionTypeLabel;
   }

   public void setRegionTypeLabel(String regionTypeLabel) {
      this.regionTypeLabel = regionTypeLabel;
   }
}
