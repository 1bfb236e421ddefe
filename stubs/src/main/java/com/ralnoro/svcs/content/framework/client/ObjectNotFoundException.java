// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ObjectNotFoundException extends Exception {

   public ObjectNotFoundException(String message) {
      super(message);
   }
}
