// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

/** Holds the value a prompt starts with. */
public class DefaultValue extends ReportElement {

   private DefaultValuePromptInterface value;

   public DefaultValuePromptInterface getValue() {
      return value;
   }

   public void setValue(DefaultValuePromptInterface value) {
      this.value = adopt(value);
   }
}
