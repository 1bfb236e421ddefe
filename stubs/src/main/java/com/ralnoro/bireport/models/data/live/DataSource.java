// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.geomap.EsriMapProvider;
import com.ralnoro.bireport.models.data.live.geomap.OpenStreetMapProvider;

/**
 * A data source of the report: its type, where its table is, its business items and timeframes.
 */
public class DataSource extends ReportElement {

   private String type;
   private InMemoryResource inMemoryResource;
   private CasResource casResource;
   private BusinessItemFolder businessItemFolder;
   private Timeframes timeframes;
   private EsriMapProvider esriMapProvider;
   private OpenStreetMapProvider openStreetMapProvider;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public InMemoryResource getInMemoryResource() {
      return inMemoryResource;
   }

   public void setInMemoryResource(InMemoryResource inMemoryResource) {
      this.inMemoryResource = adopt(inMemoryResource);
   }

   public CasResource getCasResource() {
      return casResource;
   }

   public void setCasResource(CasResource casResource) {
      this.casResource = adopt(casResource);
   }

   public BusinessItemFolder getBusinessItemFolder() {
      return businessItemFolder;
   }

   public void setBusinessItemFolder(BusinessItemFolder businessItemFolder) {
      this.businessItemFolder = adopt(businessItemFolder);
   }

   public Timeframes getTimeframes() {
      return timeframes;
   }

   public void setTimeframes(Timeframes timeframes) {
      this.timeframes = adopt(timeframes);
   }

   public EsriMapProvider getEsriMapProvider() {
      return esriMapProvider;
   }

   public void setEsriMapProvider(EsriMapProvider esriMapProvider) {
      this.esriMapProvider = adopt(esriMapProvider);
   }

   public OpenStreetMapProvider getOpenStreetMapProvider() {
      return openStreetMapProvider;
   }

   public void setOpenStreetMapProvider(OpenStreetMapProvider openStreetMapProvider) {
      this.openStreetMapProvider = adopt(openStreetMapProvider);
   }
}
