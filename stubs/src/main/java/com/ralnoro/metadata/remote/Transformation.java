// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A Transformation metadata object (the metadata type that report documents are stored as). */
public interface Transformation extends Remote {

   String getId() throws RemoteException;

   String getName() throws RemoteException;

   /** Full path: the folder's path and the name. */
   String getPath() throws RemoteException;

   String getPublicType() throws RemoteException;

   int getVersion() throws RemoteException;
}
