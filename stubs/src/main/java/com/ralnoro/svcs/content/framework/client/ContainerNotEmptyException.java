// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ContainerNotEmptyException extends ContentException {

   private static final long serialVersionUID = 1L;

   public ContainerNotEmptyException(String message) {
      super(message);
   }
}
