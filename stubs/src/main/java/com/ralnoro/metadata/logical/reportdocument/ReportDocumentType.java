// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.logical.reportdocument;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;

/**
 * Logical type of report documents, bound to a factory and described by a type descriptor whose
 * public type must be this type's.
 */
public abstract class ReportDocumentType implements TypeInterface {

   protected final Factory _factory;
   private TypeDescriptorInterface descriptor;

   protected ReportDocumentType(Factory factory, TypeDescriptorInterface tdi)
      throws RemoteException, LogicalTypeException {
      this._factory = factory;
      refresh(tdi);
   }

   /** Takes the given descriptor after checking that it describes this type. */
   protected void refresh(TypeDescriptorInterface tdi) throws RemoteException, LogicalTypeException {
      if (tdi == null) {
         throw new LogicalTypeException("No type descriptor for " + getPublicType());
      }
      String publicType = tdi.getPublicType();
      if (!getPublicType().equals(publicType)) {
         throw new LogicalTypeException("Type descriptor of " + publicType + " does not describe " + getPublicType());
      }
      this.descriptor = tdi;
   }

   @Override
   public abstract String getPublicType();
}
