// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.VisualElement;

import java.util.List;

/**
 * A layout container: lays out its contained elements with its layout; refers to the visual
 * element (usually a VisualContainer) it places (`reference`, resolved to `referenceObject`).
 */
public class Container extends ContainedElement {

   private String reference;
   private VisualElement referenceObject;
   private AbstractLayoutElement layout;
   private final List<ContainedElement> containedElementList = children();

   public Container() {
   }

   public String getReference() {
      return referenceObject != null ? referenceObject.getName() : reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }

   public VisualElement getReferenceObject() {
      return referenceObject;
   }

   public void setReferenceObject(VisualElement referenceObject) {
      this.referenceObject = referenceObject;
   }

   public AbstractLayoutElement getLayout() {
      return layout;
   }

   public void setLayout(AbstractLayoutElement layout) {
      this.layout = adopt(layout);
   }

   public List<ContainedElement> getContainedElementList() {
      return containedElementList;
   }

   public void add(ContainedElement element) {
      containedElementList.add(element);
   }
}
