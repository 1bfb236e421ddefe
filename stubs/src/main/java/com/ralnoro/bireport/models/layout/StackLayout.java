// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

public class StackLayout extends AbstractLayoutElement {

   public StackLayout() {
   }
}
