// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.table.cellvisual;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.delegates.resultDefinitionDelegates.ResultDefinitionDelegateInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell visual with its own data: a data definition (`data`, resolved to `dataObject`) or
 * result definitions by name.
 */
public class AbstractDataCellVisual extends ReportElement
   implements CellVisualsContentInterface, ResultDefinitionDelegateInterface {

   private String data;
   private DataDefinition dataObject;
   private final List<String> resultDefinitionList = new ArrayList<>();

   public AbstractDataCellVisual() {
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

   public void setResultDefinitionList(List<String> resultDefinitionList) {
      if (resultDefinitionList == this.resultDefinitionList) {
         return;
      }
      this.resultDefinitionList.clear();
      if (resultDefinitionList != null) {
         this.resultDefinitionList.addAll(resultDefinitionList);
      }
   }
}
