// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A data source's map from an Esri service.
 */
public class EsriMapProvider extends ReportElement {

   private String service;

   public String getService() {
      return service;
   }

   public void setService(String service) {
      this.service = service;
   }
}
