// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.interaction;

import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.data.live.DataDefinition;

/**
 * One end of an interaction: the visual element it concerns (element / elementObject), its purpose
 * ("source" or "target"), the variable and the result definition it uses.
 */
public class InteractionElementReference extends AbstractVariableReferenceElement {

   private String element;
   private VisualElement elementObject;
   private String purpose;
   private String data;
   private DataDefinition dataObject;
   private String resultDefinition;

   public String getElement() {
      return elementObject != null ? elementObject.getName() : element;
   }

   public void setElement(String element) {
      this.element = element;
   }

   public VisualElement getElementObject() {
      return elementObject;
   }

   public void setElementObject(VisualElement elementObject) {
      this.elementObject = elementObject;
   }

   /** The name of the visual element referred to. */
   public String getElementName() {
      return getElement();
   }

   public String getPurpose() {
      return purpose;
   }

   public void setPurpose(String purpose) {
      this.purpose = purpose;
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

   public String getResultDefinition() {
      return resultDefinition;
   }

   public void setResultDefinition(String resultDefinition) {
      this.resultDefinition = resultDefinition;
   }
}
