// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class ConditionParameters extends ReportElement {

   private final List<ConditionParameter> conditionParameterList = children();

   public List<ConditionParameter> getConditionParameterList() {
      return conditionParameterList;
   }
}
