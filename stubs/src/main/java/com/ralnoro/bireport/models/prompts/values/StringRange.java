// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

public class StringRange extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface {

   private String min;
   private String max;

   public String getMin() {
      return min;
   }

   public void setMin(String min) {
      this.min = min;
   }

   public String getMax() {
      return max;
   }

   public void setMax(String max) {
      this.max = max;
   }
}
