// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class AssociatedColumns extends ReportElement {

   private final List<AssociatedColumn> associatedColumnList = children();

   public List<AssociatedColumn> getAssociatedColumnList() {
      return associatedColumnList;
   }
}
