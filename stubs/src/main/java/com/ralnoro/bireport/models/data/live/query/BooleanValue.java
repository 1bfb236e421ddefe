// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

/**
 * An argument value: a boolean value.
 */
public class BooleanValue extends ReportElement implements ArgumentValueInterface {

   private boolean value;

   public boolean getValue() {
      return value;
   }

   public void setValue(boolean value) {
      this.value = value;
   }
}
