// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ObjectExistsException extends ContentException {

   private static final long serialVersionUID = 1L;

   public ObjectExistsException(String message) {
      super(message);
   }
}
