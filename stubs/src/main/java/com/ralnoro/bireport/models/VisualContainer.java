// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

/**
 * A visual that holds other visuals (the layout container's visual side).
 */
public class VisualContainer extends VisualElement {

   public VisualContainer() {
   }
}
