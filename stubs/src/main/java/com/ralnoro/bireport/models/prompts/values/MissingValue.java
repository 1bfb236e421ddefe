// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/** The missing value; its value is the character that stands for it (" " or "."). */
public class MissingValue extends ReportElement implements DefaultValuePromptInterface, DefaultValueCollectionMemberInterface {

   private String value;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
