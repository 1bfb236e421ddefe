// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.conditions;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.delegates.resultDefinitionDelegates.ResultDefinitionDelegateInterface;

/**
 * What a condition is tested on: parameter names the data item ("*" for any measure), data or the
 * result definitions say where its values come from.
 */
public class ConditionParameter extends ReportElement implements ResultDefinitionDelegateInterface {

   private String parameter;
   private String data;
   private DataDefinition dataObject;
   private final List<String> resultDefinitionList = new ArrayList<String>();

   public String getParameter() {
      return parameter;
   }

   public void setParameter(String parameter) {
      this.parameter = parameter;
   }

   public String getData() {
      return dataObject != null ? dataObject.getName() : data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public DataDefinition getDataObject() {
      return dataObject;
   }

   public void setDataObject(DataDefinition dataObject) {
      this.dataObject = dataObject;
   }

   public List<String> getResultDefinitionList() {
      return resultDefinitionList;
   }

   /** Replaces the names with a copy of the given ones (the list itself stays the live one). */
   public void setResultDefinitionList(List<String> resultDefinitionList) {
      if (resultDefinitionList == this.resultDefinitionList) {
         return;
      }
      List<String> copy = resultDefinitionList != null ? new ArrayList<String>(resultDefinitionList) : new ArrayList<String>();
      this.resultDefinitionList.clear();
      this.resultDefinitionList.addAll(copy);
   }
}
