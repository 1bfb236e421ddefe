// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.mapping;

import com.ralnoro.bireport.models.ReportElement;

/**
 * Maps an external data source to its target (the older form names the target resource in
 * {@code targetResource}).
 */
public class ExternalDataSourceMapping extends ReportElement {

   private String targetResource;
   private Target target;

   public String getTargetResource() {
      return targetResource;
   }

   public void setTargetResource(String targetResource) {
      this.targetResource = targetResource;
   }

   public Target getTarget() {
      return target;
   }

   public void setTarget(Target target) {
      this.target = adopt(target);
   }
}
