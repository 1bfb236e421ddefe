// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.client;

import com.ralnoro.svcs.content.folder.client.Folder;

import java.io.Serializable;

/** Where a copy goes. */
public class CopyOperation implements Serializable {

   private static final long serialVersionUID = 1L;

   private final Folder destination;

   public CopyOperation(Folder destination) {
      this.destination = destination;
   }

   public Folder getDestination() {
      return destination;
   }
}
