/*
 * Repository smart object for graph templates. Each constructor hands straight to
 * ReportDocumentSmartObject, and the only override reports the type as "GraphTemplate". The
 * overloads build it empty, from a transformation given as its interface, its implementation or
 * its stub class, or as a new named entry under a folder in a repository.
 */
package com.ralnoro.publicobjects.graph;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;
import com.ralnoro.publicobjects.reportdocument.ReportDocumentSmartObject;
import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;

public class GraphTemplateSmartObject extends ReportDocumentSmartObject
  implements GeneralEntryInterface
{
  private static final long serialVersionUID = 1L;
  public static final String PUBLIC_TYPE_NAME = "GraphTemplate";

  public GraphTemplateSmartObject()
    throws RemoteException
  {
  }

  public GraphTemplateSmartObject(Transformation t)
    throws RemoteException
  {
    super(t);
  }

  public GraphTemplateSmartObject(TransformationImpl t)
    throws RemoteException
  {
    super(t);
  }

  public GraphTemplateSmartObject(TransformationImpl_Stub t)
    throws RemoteException
  {
    super(t);
  }

  public GraphTemplateSmartObject(RepositoryInterface repository, String name, FolderInterface parent)
    throws RemoteException
  {
    super(repository, name, parent);
  }

  /**
   * Same name as PUBLIC_TYPE_NAME and the name used by the report type descriptor and the logical
   * type, so all of them identify the same type.
   */
  public String getType()
  {
    return "GraphTemplate";
  }
}
