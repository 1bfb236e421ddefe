// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ValidationException extends ContentException {

   private static final long serialVersionUID = 1L;

   public ValidationException(String message) {
      super(message);
   }
}
