/*
 * Builds the descriptor returned after a graph template is copied. It fills a ContentNode from the
 * copied template, places it at the destination folder's path and wraps it in a
 * ContentObjectDescriptor. Nothing is stored here.
 */
package com.ralnoro.svcs.content.graph;

import com.ralnoro.graph.content.client.GraphTemplate;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

public class ContentUtil
{
  public static ContentObjectDescriptor copyObject(Folder destination, GraphTemplate copy, long objectType, String objectTypeName)
    throws ObjectNotFoundException, ObjectExistsException
  {
    ContentNode rootNode = new ContentNode();
    ContentObjectDescriptor cod = new ContentObjectDescriptor();
    cod.setContentObject(rootNode);
    // Appends a marker: the description "Sales" becomes "Sales--Copied". A null description gives
    // "null--Copied" through string concatenation.
    rootNode.setDescription(copy.getDescription() + "--Copied");
    rootNode.setId(copy.getId());
    rootNode.setName(copy.getName());
    rootNode.setObjectType(objectType);
    rootNode.setObjectTypeName(objectTypeName);
    // The path is the folder's own path, not the folder path joined with the name.
    rootNode.setPath(destination.getPath());
    rootNode.setCreatedBy(copy.getCreatedBy());
    return cod;
  }
}
