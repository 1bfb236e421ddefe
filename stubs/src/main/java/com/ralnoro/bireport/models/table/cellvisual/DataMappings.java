// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

public class DataMappings extends ReportElement {

   private final List<DataMapping> dataMappingList = children();

   public DataMappings() {
   }

   public List<DataMapping> getDataMappingList() {
      return dataMappingList;
   }
}
