// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

public class CompositeContainer extends VisualContainer {

   public CompositeContainer() {
   }
}
