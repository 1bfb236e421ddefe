// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class PromptDefinitions extends ReportElement {

   private final List<PromptDefinition> promptDefinitionList = children();

   public List<PromptDefinition> getPromptDefinitionList() {
      return promptDefinitionList;
   }
}
