// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A geographic lookup: which property (such as a coordinate) a business item gives, from which
 * external source.
 */
public class Lookup extends ReportElement {

   private GeoInfo.Token property;
   private String externalSource;
   private String reference;

   public GeoInfo.Token getProperty() {
      return property;
   }

   public void setProperty(GeoInfo.Token property) {
      this.property = property;
   }

   public String getExternalSource() {
      return externalSource;
   }

   public void setExternalSource(String externalSource) {
      this.externalSource = externalSource;
   }

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }
}
