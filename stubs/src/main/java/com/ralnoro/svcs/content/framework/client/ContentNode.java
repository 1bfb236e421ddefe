// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

import java.io.Serializable;

/** What a content descriptor says about one object. */
public class ContentNode implements Serializable {

   private static final long serialVersionUID = 1L;

   private String id;
   private String name;
   private String description;
   private String path;
   private String createdBy;
   private long objectType;
   private String objectTypeName;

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

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
   }

   public long getObjectType() {
      return objectType;
   }

   public void setObjectType(long objectType) {
      this.objectType = objectType;
   }

   public String getObjectTypeName() {
      return objectTypeName;
   }

   public void setObjectTypeName(String objectTypeName) {
      this.objectTypeName = objectTypeName;
   }
}
