// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.services.information.publicobject;

import java.rmi.RemoteException;

/** The information service's description of a public object type. */
public interface TypeDescriptorInterface {

   String getPublicType() throws RemoteException;
}
