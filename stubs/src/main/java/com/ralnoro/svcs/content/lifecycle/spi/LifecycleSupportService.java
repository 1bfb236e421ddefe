// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.lifecycle.spi;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContainerNotEmptyException;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;

import java.util.List;

/** What the content server asks a service for the lifecycle of its objects. */
public interface LifecycleSupportService {

   ContentObjectDescriptor copyObject(ObjectIdentity objectIdentity, Folder destination)
      throws ObjectNotFoundException, ObjectExistsException;

   boolean deleteObject(ObjectIdentity objectIdentity) throws ObjectNotFoundException, ContainerNotEmptyException;

   boolean moveObject(ObjectIdentity objectIdentity, Folder destination)
      throws ObjectNotFoundException, ObjectExistsException;

   boolean renameObject(ObjectIdentity objectIdentity, String newName)
      throws ObjectNotFoundException, ObjectExistsException, ValidationException;

   List<OperationName> getSupportedOperations(long objectType) throws ObjectNotFoundException;
}
