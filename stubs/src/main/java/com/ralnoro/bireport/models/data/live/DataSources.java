// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class DataSources extends ReportElement {

   private final List<DataSource> dataSourceList = children();

   public List<DataSource> getDataSourceList() {
      return dataSourceList;
   }
}
