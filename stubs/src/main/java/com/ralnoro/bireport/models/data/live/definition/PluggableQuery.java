// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.data.live.BaseAbstractQuery;

/**
 * A query answered by a pluggable query service: the service resource (e.g. "/correlationmatrix")
 * and the name of the report part that holds its request.
 */
public class PluggableQuery extends BaseAbstractQuery {

   private String resource;
   private String reportPart;

   public String getResource() {
      return resource;
   }

   public void setResource(String resource) {
      this.resource = resource;
   }

   public String getReportPart() {
      return reportPart;
   }

   public void setReportPart(String reportPart) {
      this.reportPart = reportPart;
   }
}
