// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.publicobjects.reportdocument;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Public object over a Transformation metadata object: reads its attributes when constructed
 * (hence the RemoteException), or creates a new one in a repository folder.
 */
public class ReportDocumentSmartObject implements GeneralEntryInterface, Serializable {

   private static final long serialVersionUID = 1L;

   /** Format version of the report documents this code writes. */
   public static final int CURRENT_VERSION = 1;

   private String id;
   private String name;
   private String path;
   private String type;
   private int version;

   /** An object not yet bound to metadata. */
   public ReportDocumentSmartObject() throws RemoteException {
   }

   public ReportDocumentSmartObject(Transformation t) throws RemoteException {
      load(t);
   }

   public ReportDocumentSmartObject(TransformationImpl t) throws RemoteException {
      this((Transformation) t);
   }

   public ReportDocumentSmartObject(TransformationImpl_Stub t) throws RemoteException {
      this((Transformation) t);
   }

   /** Creates a new object of this object's type, at the current version, in the parent folder. */
   public ReportDocumentSmartObject(RepositoryInterface repository, String name, FolderInterface parent)
      throws RemoteException {
      String publicType = getType();
      if (publicType == null) {
         throw new IllegalStateException(getClass().getSimpleName() + " has no public type to create");
      }
      load(repository.newTransformation(name, publicType, CURRENT_VERSION, parent));
   }

   private void load(Transformation t) throws RemoteException {
      this.id = t.getId();
      this.name = t.getName();
      this.path = t.getPath();
      this.type = t.getPublicType();
      this.version = t.getVersion();
   }

   public String getId() {
      return id;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getPath() {
      return path;
   }

   /** The metadata object's public type. */
   @Override
   public String getType() {
      return type;
   }

   @Override
   public int getVersion() {
      return version;
   }
}
