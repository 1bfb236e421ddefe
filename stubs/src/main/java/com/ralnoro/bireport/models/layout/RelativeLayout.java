// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

public class RelativeLayout extends AbstractLayoutElement {

   public RelativeLayout() {
   }
}
