// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

/**
 * One argument of a procedural query: its purpose and its value.
 */
public class Argument extends ReportElement implements ArgumentsChildInterface, ArgumentGroupChildInterface {

   private String purpose;
   private ArgumentValueInterface argumentValue;

   public String getPurpose() {
      return purpose;
   }

   public void setPurpose(String purpose) {
      this.purpose = purpose;
   }

   public ArgumentValueInterface getArgumentValue() {
      return argumentValue;
   }

   public void setArgumentValue(ArgumentValueInterface argumentValue) {
      this.argumentValue = adopt(argumentValue);
   }
}
