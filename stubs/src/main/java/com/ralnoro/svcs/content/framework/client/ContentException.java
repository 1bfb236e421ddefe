// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

/** Base of the content framework's checked exceptions. */
public class ContentException extends Exception {

   private static final long serialVersionUID = 1L;

   public ContentException(String message) {
      super(message);
   }
}
