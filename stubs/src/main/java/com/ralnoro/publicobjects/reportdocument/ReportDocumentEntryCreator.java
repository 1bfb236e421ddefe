// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.publicobjects.reportdocument;

import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.report.repository.ReportEntryCreatorInterface;
import com.ralnoro.report.repository.RepositoryException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;

/** Creates report document entries of one public type at one format version. */
public class ReportDocumentEntryCreator implements ReportEntryCreatorInterface {

   private final String publicType;
   private final int version;

   public ReportDocumentEntryCreator(String publicType, int version) {
      this.publicType = publicType;
      this.version = version;
   }

   @Override
   public GeneralEntryInterface createEntry(RepositoryInterface repository, String name, FolderInterface parent)
      throws RepositoryException {
      try {
         return new ReportDocumentSmartObject(repository.newTransformation(name, publicType, version, parent));
      } catch (RemoteException e) {
         throw new RepositoryException("Cannot create " + publicType + " '" + name + "': " + e.getMessage(), e);
      }
   }
}
