// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class AssociatedRegions extends ReportElement {

   private final List<AssociatedRegion> associatedRegionList = children();

   public List<AssociatedRegion> getAssociatedRegionList() {
      return associatedRegionList;
   }
}
