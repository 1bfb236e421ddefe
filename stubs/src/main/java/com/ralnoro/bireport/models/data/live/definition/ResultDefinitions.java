// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.definition;

import com.ralnoro.bireport.models.ReportElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The result definitions of a data definition, in order.
 */
public class ResultDefinitions extends ReportElement {

   private final List<ResultDefinition> resultDefinitionList = children();

   public List<ResultDefinition> getResultDefinitionList() {
      return resultDefinitionList;
   }

   public void setResultDefinitionList(List<ResultDefinition> resultDefinitions) {
      if (resultDefinitions == resultDefinitionList) {
         return;
      }
      List<ResultDefinition> copy = new ArrayList<ResultDefinition>(resultDefinitions);
      resultDefinitionList.clear();
      resultDefinitionList.addAll(copy);
   }

   public void add(ResultDefinition resultDefinition) {
      resultDefinitionList.add(resultDefinition);
   }

   public ResultDefinition get(int index) {
      return resultDefinitionList.get(index);
   }

   public int size() {
      return resultDefinitionList.size();
   }
}
