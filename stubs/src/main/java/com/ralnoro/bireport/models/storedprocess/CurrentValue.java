// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.storedprocess;

import com.ralnoro.bireport.models.prompts.values.AbstractPromptValueInterface;

/** The value a stored process parameter currently has. */
public class CurrentValue extends AbstractParameterValue {

   private String parameterName;
   private AbstractPromptValueInterface parameterValue;

   public String getParameterName() {
      return parameterName;
   }

   public void setParameterName(String parameterName) {
      this.parameterName = parameterName;
   }

   public AbstractPromptValueInterface getParameterValue() {
      return parameterValue;
   }

   public void setParameterValue(AbstractPromptValueInterface parameterValue) {
      this.parameterValue = adopt(parameterValue);
   }
}
