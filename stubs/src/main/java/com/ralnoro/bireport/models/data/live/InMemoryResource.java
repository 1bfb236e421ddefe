// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A data source's table in a LASR in-memory server, by resource name.
 */
public class InMemoryResource extends ReportElement {

   private String resourceName;

   public String getResourceName() {
      return resourceName;
   }

   public void setResourceName(String resourceName) {
      this.resourceName = resourceName;
   }
}
