// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.metadata.remote.Transformation;

import java.io.Serializable;
import java.rmi.RemoteException;

/** The client's proxy of a remote Transformation: every call goes to the remote object. */
public class TransformationImpl_Stub implements Transformation, Serializable {

   private static final long serialVersionUID = 1L;

   private final Transformation remote;

   public TransformationImpl_Stub(Transformation remote) {
      this.remote = remote;
   }

   @Override
   public String getId() throws RemoteException {
      return remote.getId();
   }

   @Override
   public String getName() throws RemoteException {
      return remote.getName();
   }

   @Override
   public String getPath() throws RemoteException {
      return remote.getPath();
   }

   @Override
   public String getPublicType() throws RemoteException {
      return remote.getPublicType();
   }

   @Override
   public int getVersion() throws RemoteException {
      return remote.getVersion();
   }
}
