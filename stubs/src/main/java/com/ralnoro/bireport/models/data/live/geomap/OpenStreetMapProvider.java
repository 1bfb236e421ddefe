// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A data source's map from OpenStreetMap, of the given type.
 */
public class OpenStreetMapProvider extends ReportElement {

   private String osmType;

   public String getOsmType() {
      return osmType;
   }

   public void setOsmType(String osmType) {
      this.osmType = osmType;
   }
}
