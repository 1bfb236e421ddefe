// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.source;

import com.ralnoro.bireport.models.ReportElement;

/**
 * Binds a grouping's variable to a business item (the parameter).
 */
public class GroupingParameter extends ReportElement {

   private String parameter;
   private String variable;

   public String getParameter() {
      return parameter;
   }

   public void setParameter(String parameter) {
      this.parameter = parameter;
   }

   public String getVariable() {
      return variable;
   }

   public void setVariable(String variable) {
      this.variable = variable;
   }
}
