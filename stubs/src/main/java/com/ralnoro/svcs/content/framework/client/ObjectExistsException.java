// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ObjectExistsException extends Exception {

   public ObjectExistsException(String message) {
      super(message);
   }
}
