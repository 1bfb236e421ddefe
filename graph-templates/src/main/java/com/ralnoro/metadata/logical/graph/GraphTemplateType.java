/*
 * Logical metadata type for graph templates, kept as one process-wide instance whose public type
 * is "GraphTemplate". getInstance builds it on the first call and refreshes it with the given
 * descriptor on later calls. Every call must pass the same factory.
 */
package com.ralnoro.metadata.logical.graph;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.logical.reportdocument.ReportDocumentType;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;

public class GraphTemplateType extends ReportDocumentType
{
  public static synchronized TypeInterface getInstance(Factory factory, TypeDescriptorInterface tdi)
    throws RemoteException, LogicalTypeException
  {
    if (factory == null) {
      throw new IllegalArgumentException("Factory should not be null");
    }
    // The first call builds the instance from the descriptor, so no refresh is needed then.
    if (_instance == null) {
      _instance = new GraphTemplateType(factory, tdi);
    }
    else {
      // The check compares by identity, so an equal but distinct factory object is still rejected.
      if (factory != _instance._factory) {
        throw new IllegalArgumentException("Only one factory instance is supported.");
      }
      _instance.refresh(tdi);
    }
    return _instance;
  }

  private GraphTemplateType(Factory factory, TypeDescriptorInterface tdi)
    throws RemoteException, LogicalTypeException
  {
    super(factory, tdi);
  }

  public String getPublicType()
  {
    return "GraphTemplate";
  }

  /**
   * Shared instance, read and written only inside the synchronized getInstance.
   */
  private static GraphTemplateType _instance = null;
}
