// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import java.util.List;

/**
 * Holder of the report's visual elements, in order.
 */
public class VisualElements extends ReportElement {

   private final List<VisualElement> visualElementList = children();

   public VisualElements() {
   }

   public List<VisualElement> getVisualElementList() {
      return visualElementList;
   }

   public void add(VisualElement visualElement) {
      visualElementList.add(visualElement);
   }

   public boolean contains(VisualElement visualElement) {
      return visualElementList.contains(visualElement);
   }
}
