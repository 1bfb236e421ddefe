// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.client;

import java.io.Serializable;

/** One object to copy: its id and its content object type. */
public class CopyNode implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String id;
   private final long objectType;

   public CopyNode(String id, long objectType) {
      this.id = id;
      this.objectType = objectType;
   }

   public String getId() {
      return id;
   }

   public long getObjectType() {
      return objectType;
   }
}
