// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.report.repository;

import java.io.Serializable;
import java.util.Locale;

/** Describes one report type to the report repository: how to create entries and which files to add. */
public abstract class ReportTypeDescriptor implements Serializable {

   private static final long serialVersionUID = 1L;

   public abstract ReportEntryCreatorInterface getEntryCreator() throws RepositoryException;

   public abstract ReportFileFilter getAddContentFileFilter(Locale locale);
}
