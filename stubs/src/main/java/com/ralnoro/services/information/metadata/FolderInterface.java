// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/** A folder in a metadata repository. */
public interface FolderInterface {

   /** Absolute path, e.g. "/Shared Data/Graphs". */
   String getPath() throws RemoteException;
}
