// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ContentException extends Exception {

   public ContentException(String message) {
      super(message);
   }
}
