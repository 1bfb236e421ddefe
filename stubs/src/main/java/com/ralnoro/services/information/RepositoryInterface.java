// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;

/** A metadata repository, as far as report documents use it: it stores new Transformations in folders. */
public interface RepositoryInterface {

   Transformation newTransformation(String name, String publicType, int version, FolderInterface parent)
      throws RemoteException;
}
