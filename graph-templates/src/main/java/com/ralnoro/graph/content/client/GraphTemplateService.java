/*
 * Client operations to create, look up by id or by path, and update graph templates;
 * GraphTemplateServiceImpl implements each by delegating to a report DAO.
 */
package com.ralnoro.graph.content.client;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectModifiedException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

public abstract interface GraphTemplateService
{
  public abstract GraphTemplate createReport(ObjectIdentity parent, GraphTemplate report)
    throws ObjectNotFoundException, ObjectExistsException;

  /**
   * Unlike the path lookup, this declares no not-found exception; callers in the implementation
   * treat a null result as not found.
   */
  public abstract GraphTemplate getReportById(ObjectIdentity objectIdentity);

  public abstract GraphTemplate getReportByPath(String path)
    throws ObjectNotFoundException;

  public abstract GraphTemplate updateReport(GraphTemplate report)
    throws ObjectNotFoundException, ObjectModifiedException;
}
