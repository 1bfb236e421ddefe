// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ObjectModifiedException extends Exception {

   public ObjectModifiedException(String message) {
      super(message);
   }
}
