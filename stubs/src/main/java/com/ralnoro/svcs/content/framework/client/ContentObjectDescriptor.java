// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.framework.client;

import java.io.Serializable;

/** Describes a content object through its root node. */
public class ContentObjectDescriptor implements Serializable {

   private static final long serialVersionUID = 1L;

   private ContentNode contentObject;

   public ContentNode getContentObject() {
      return contentObject;
   }

   public void setContentObject(ContentNode contentObject) {
      this.contentObject = contentObject;
   }
}
