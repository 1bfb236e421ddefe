// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

public class ObjectNotFoundException extends ContentException {

   private static final long serialVersionUID = 1L;

   private final String id;

   /** @param id the id that was not found (may be null) */
   public ObjectNotFoundException(String message, String id) {
      super(message);
      this.id = id;
   }

   public String getId() {
      return id;
   }
}
