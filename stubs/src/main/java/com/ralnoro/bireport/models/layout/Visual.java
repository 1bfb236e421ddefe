// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

/**
 * A leaf of the layout: the place of one visual element.
 */
public class Visual extends ContainedElement {

   public Visual() {
   }
}
