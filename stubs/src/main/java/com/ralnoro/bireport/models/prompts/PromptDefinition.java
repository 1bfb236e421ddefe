// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.prompts;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.BusinessItemOrResultItemInterface;
import com.ralnoro.bireport.models.data.DataDefinitionOrResultInterface;
import com.ralnoro.bireport.models.delegates.resultDefinitionDelegates.ResultDefinitionDelegateInterface;
import com.ralnoro.bireport.models.prompts.constraints.AbstractPromptConstraint;
import com.ralnoro.bireport.models.prompts.values.DefaultValue;

/**
 * The definition behind a prompt: where its values come from (data, valueItem, min/max variables
 * or the result definitions), its format, constraint and default value.
 */
public class PromptDefinition extends ReportElement implements ResultDefinitionDelegateInterface {

   private String data;
   private DataDefinitionOrResultInterface dataObject;
   private String valueItem;
   private BusinessItemOrResultItemInterface valueItemObject;
   private String minVariable;
   private BusinessItemOrResultItemInterface minVariableObject;
   private String maxVariable;
   private BusinessItemOrResultItemInterface maxVariableObject;
   private String measureVariable;
   private String format;
   private final List<String> resultDefinitionList = new ArrayList<String>();
   private AbstractPromptConstraint constraint;
   private DefaultValue defaultValue;

   public String getData() {
      return dataObject != null ? dataObject.getName() : data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public DataDefinitionOrResultInterface getDataObject() {
      return dataObject;
   }

   public void setDataObject(DataDefinitionOrResultInterface dataObject) {
      this.dataObject = dataObject;
   }

   public String getValueItem() {
      return valueItemObject != null ? valueItemObject.getName() : valueItem;
   }

   public void setValueItem(String valueItem) {
      this.valueItem = valueItem;
   }

   public BusinessItemOrResultItemInterface getValueItemObject() {
      return valueItemObject;
   }

   public void setValueItemObject(BusinessItemOrResultItemInterface valueItemObject) {
      this.valueItemObject = valueItemObject;
   }

   public String getMinVariable() {
      return minVariableObject != null ? minVariableObject.getName() : minVariable;
   }

   public void setMinVariable(String minVariable) {
      this.minVariable = minVariable;
   }

   public BusinessItemOrResultItemInterface getMinVariableObject() {
      return minVariableObject;
   }

   public void setMinVariableObject(BusinessItemOrResultItemInterface minVariableObject) {
      this.minVariableObject = minVariableObject;
   }

   public String getMaxVariable() {
      return maxVariableObject != null ? maxVariableObject.getName() : maxVariable;
   }

   public void setMaxVariable(String maxVariable) {
      this.maxVariable = maxVariable;
   }

   public BusinessItemOrResultItemInterface getMaxVariableObject() {
      return maxVariableObject;
   }

   public void setMaxVariableObject(BusinessItemOrResultItemInterface maxVariableObject) {
      this.maxVariableObject = maxVariableObject;
   }

   public String getMeasureVariable() {
      return measureVariable;
   }

   public void setMeasureVariable(String measureVariable) {
      this.measureVariable = measureVariable;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   /** Names of the result definitions the prompt takes its values from. */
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

   public AbstractPromptConstraint getConstraint() {
      return constraint;
   }

   public void setConstraint(AbstractPromptConstraint constraint) {
      this.constraint = adopt(constraint);
   }

   public DefaultValue getDefaultValue() {
      return defaultValue;
   }

   public void setDefaultValue(DefaultValue defaultValue) {
      this.defaultValue = adopt(defaultValue);
   }
}
