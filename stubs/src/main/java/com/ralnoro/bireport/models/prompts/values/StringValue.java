// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts.values;

import com.ralnoro.bireport.models.ReportElement;

public class StringValue extends ReportElement implements AbstractPromptValueInterface, CollectionMemberInterface,
      DefaultValuePromptInterface, DefaultValueCollectionMemberInterface {

   private String value;

   public StringValue() {
   }

   public StringValue(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
