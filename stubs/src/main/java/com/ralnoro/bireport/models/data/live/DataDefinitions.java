// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class DataDefinitions extends ReportElement {

   private final List<DataDefinition> dataDefinitionList = children();

   public List<DataDefinition> getDataDefinitionList() {
      return dataDefinitionList;
   }
}
