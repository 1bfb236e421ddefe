// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.commons;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one content object by its id. For folders, the in-memory metadata server names a folder
 * by its absolute path, so a folder's identity id is its path.
 */
public class ObjectIdentity implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String id;

   public ObjectIdentity(String id) {
      this.id = id;
   }

   public String getId() {
      return id;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ObjectIdentity && Objects.equals(id, ((ObjectIdentity) o).id);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(id);
   }

   @Override
   public String toString() {
      return id;
   }
}
