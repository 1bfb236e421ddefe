// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.crosstab;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;

/**
 * A crosstab axis entry showing one item (`variable`, resolved to `variableObject`).
 */
public class Hierarchy extends ReportElement implements AxisDimensionInterface {

   private String variable;
   private BusinessItemOrResultItemInterface variableObject;

   public Hierarchy() {
   }

   public String getVariable() {
      return variableObject != null ? variableObject.getName() : variable;
   }

   public void setVariable(String variable) {
      this.variable = variable;
   }

   public BusinessItemOrResultItemInterface getVariableObject() {
      return variableObject;
   }

   public void setVariableObject(BusinessItemOrResultItemInterface variableObject) {
      this.variableObject = variableObject;
   }
}
