// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.report.client;

import java.io.Serializable;

/**
 * A report content object as the DAOs hand it out: a copy of what the metadata server holds.
 * Id, path and revision are set by the server; revision guards updates against stale copies.
 */
public class Report implements Serializable {

   private static final long serialVersionUID = 1L;

   private String id;
   private String name;
   private String description;
   private String createdBy;
   private String path;
   private long revision;

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
   }

   /** Full path: the folder's path and the name, e.g. "/Shared/Graphs/Sales". */
   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public long getRevision() {
      return revision;
   }

   public void setRevision(long revision) {
      this.revision = revision;
   }
}
