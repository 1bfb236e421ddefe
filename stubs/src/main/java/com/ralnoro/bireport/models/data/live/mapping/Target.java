// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.mapping;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.InMemoryResource;

/**
 * Where an external data source mapping points: an in-memory resource.
 */
public class Target extends ReportElement {

   private InMemoryResource inMemoryResource;

   public InMemoryResource getInMemoryResource() {
      return inMemoryResource;
   }

   public void setInMemoryResource(InMemoryResource inMemoryResource) {
      this.inMemoryResource = adopt(inMemoryResource);
   }
}
