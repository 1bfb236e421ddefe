// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.delegates.resultDefinitionDelegates.ResultDefinitionDelegateInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A visual whose data come from result definitions, named in `resultDefinitionList`.
 */
public class VisualElementWithResultDefinitions extends VisualElement implements ResultDefinitionDelegateInterface {

   private final List<String> resultDefinitionList = new ArrayList<>();

   public VisualElementWithResultDefinitions() {
   }

   public List<String> getResultDefinitionList() {
      return resultDefinitionList;
   }

   public void setResultDefinitionList(List<String> resultDefinitionList) {
      if (resultDefinitionList == this.resultDefinitionList) {
         return;
      }
      this.resultDefinitionList.clear();
      if (resultDefinitionList != null) {
         this.resultDefinitionList.addAll(resultDefinitionList);
      }
   }
}
