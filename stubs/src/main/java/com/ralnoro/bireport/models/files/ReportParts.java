// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.files;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class ReportParts extends ReportElement {

   private final List<ReportPart> reportPartList = children();

   public List<ReportPart> getReportPartList() {
      return reportPartList;
   }
}
