// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.ReportElement;

import java.util.List;

/**
 * An argument whose value is a list of values.
 */
public class ListArgument extends ReportElement implements ArgumentsChildInterface, ArgumentGroupChildInterface {

   private String purpose;
   private final List<ArgumentValueInterface> argumentValueList = children();

   public String getPurpose() {
      return purpose;
   }

   public void setPurpose(String purpose) {
      this.purpose = purpose;
   }

   public List<ArgumentValueInterface> getArgumentValueList() {
      return argumentValueList;
   }

   public void add(ArgumentValueInterface value) {
      argumentValueList.add(value);
   }
}
