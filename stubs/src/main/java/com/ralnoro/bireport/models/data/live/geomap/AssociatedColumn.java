// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A business item that gives a region of the given type for a geo item.
 */
public class AssociatedColumn extends ReportElement {

   private GeoInfo.Token regionType;
   private String reference;

   public GeoInfo.Token getRegionType() {
      return regionType;
   }

   public void setRegionType(GeoInfo.Token regionType) {
      this.regionType = regionType;
   }

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
