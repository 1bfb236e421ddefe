// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;

/** Creates new entries of one report type. */
public interface ReportEntryCreatorInterface {

   GeneralEntryInterface createEntry(RepositoryInterface repository, String name, FolderInterface parent)
      throws RepositoryException;
}
