// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.storedprocess;

import java.util.List;

import com.ralnoro.bireport.models.ReportElement;

public class ParameterValues extends ReportElement {

   private final List<AbstractParameterValue> list = children();

   public List<AbstractParameterValue> getList() {
      return list;
   }
}
