/*
 * Repository descriptor for the graph-template report type. It supplies an entry creator that tags
 * new entries as "GraphTemplate" with the smart object's current version. It also supplies a file
 * filter used when adding content.
 */
package com.ralnoro.publicobjects.graph;

import com.ralnoro.publicobjects.reportdocument.ReportDocumentEntryCreator;
import com.ralnoro.report.repository.ReportEntryCreatorInterface;
import com.ralnoro.report.repository.ReportFileFilter;
import com.ralnoro.report.repository.ReportTypeDescriptor;
import com.ralnoro.report.repository.RepositoryException;

import java.io.File;
import java.util.Locale;

public final class GraphTemplateReportTypeDescriptor extends ReportTypeDescriptor
{
  private static final long serialVersionUID = 1L;

  public ReportEntryCreatorInterface getEntryCreator() throws RepositoryException
  {
    return new ReportDocumentEntryCreator("GraphTemplate", GraphTemplateSmartObject.CURRENT_VERSION);
  }

  public ReportFileFilter getAddContentFileFilter(Locale locale)
  {
    return new ReportFileFilter()
    {
      public boolean accept(File f)
      {
        // Directories and files both return true, so every path is accepted, matching the "*.*"
        // description.
        if (f.isDirectory())
          return true;
        return true;
      }

      public String getDescription()
      {
        return "Graph template, (*.*)";
      }

      public String getPublicType()
      {
        return "GraphTemplate";
      }
    };
  }
}
