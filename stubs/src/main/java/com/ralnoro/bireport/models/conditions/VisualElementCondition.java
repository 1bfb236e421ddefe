// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions;

import com.ralnoro.bireport.models.ReportElement;

/**
 * A condition on a visual element: reference names the report's Range it applies, the parameters
 * say what it is tested on.
 */
public class VisualElementCondition extends ReportElement {

   private String reference;
   private ConditionParameters conditionParameters;

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }

   public ConditionParameters getConditionParameters() {
      return conditionParameters;
   }

   public void setConditionParameters(ConditionParameters conditionParameters) {
      this.conditionParameters = adopt(conditionParameters);
   }
}
