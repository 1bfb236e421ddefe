// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.folder.client;

import java.io.Serializable;

/** A content folder, named by its absolute path (e.g. "/Shared Data/Graphs"). */
public class Folder implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String path;

   public Folder(String path) {
      this.path = path;
   }

   public String getPath() {
      return path;
   }
}
