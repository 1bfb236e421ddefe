// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.media.MediaTarget;

import java.util.List;

/**
 * The layout of a band for one media target (`target`, resolved to `targetObject`).
 */
public class MediaContainer extends ReportElement {

   private String target;
   private MediaTarget targetObject;
   private AbstractLayoutElement layout;
   private final List<ContainedElement> containedElementList = children();

   public MediaContainer() {
   }

   public String getTarget() {
      return targetObject != null ? targetObject.getName() : target;
   }

   public void setTarget(String target) {
      this.target = target;
   }

   public MediaTarget getTargetObject() {
      return targetObject;
   }

   public void setTargetObject(MediaTarget targetObject) {
      this.targetObject = targetObject;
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

   /** A live view of getContainedElementList(). */
   public List<ContainedElement> getList() {
      return java.util.Collections.checkedList(containedElementList, ContainedElement.class);
   }

   public void add(ContainedElement element) {
      containedElementList.add(element);
   }
}
