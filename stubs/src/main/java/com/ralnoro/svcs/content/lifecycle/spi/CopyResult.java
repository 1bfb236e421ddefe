// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.spi;

import java.io.Serializable;

/** Outcome of a node copy: the source id, the new object's id and its path. */
public class CopyResult implements Serializable {

   private static final long serialVersionUID = 1L;

   private final String sourceId;
   private final String copyId;
   private final String copyPath;

   public CopyResult(String sourceId, String copyId, String copyPath) {
      this.sourceId = sourceId;
      this.copyId = copyId;
      this.copyPath = copyPath;
   }

   public String getSourceId() {
      return sourceId;
   }

   public String getCopyId() {
      return copyId;
   }

   public String getCopyPath() {
      return copyPath;
   }
}
