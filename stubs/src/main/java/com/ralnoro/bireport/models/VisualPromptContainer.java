// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

public class VisualPromptContainer extends VisualContainer {

   public VisualPromptContainer() {
   }
}
