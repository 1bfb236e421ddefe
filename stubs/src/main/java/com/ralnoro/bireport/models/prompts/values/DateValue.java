// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/** A date: value is an ISO 8601 instant or a relative date; type and binUnit say how it is shown. */
public class DateValue extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface {

   private String value;
   private String type;
   private String binUnit;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getBinUnit() {
      return binUnit;
   }

   public void setBinUnit(String binUnit) {
      this.binUnit = binUnit;
   }
}
