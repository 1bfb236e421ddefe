/*
 * Spring service behind the graph-template content type. The client operations and the lifecycle
 * copy, delete, move and rename all go through a GraphTemplateDao injected by qualifier. The
 * framework's node-based copy goes through a separate GraphTemplateCopyDao. Both fields start
 * null, so injection must happen before any call. Copy, move and rename first look up the template
 * by id and throw ObjectNotFoundException when none is found; delete passes the id straight to the
 * DAO.
 */
package com.ralnoro.svcs.content.graph;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.graph.content.client.GraphTemplate;
import com.ralnoro.graph.content.client.GraphTemplateService;
import com.ralnoro.graph.content.server.Constants;
import com.ralnoro.graph.content.server.dao.GraphTemplateCopyDao;
import com.ralnoro.graph.content.server.dao.GraphTemplateDao;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContainerNotEmptyException;
import com.ralnoro.svcs.content.framework.client.ContentException;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectModifiedException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;
import com.ralnoro.svcs.content.lifecycle.dao.CopyDAO;
import com.ralnoro.svcs.content.lifecycle.spi.CopyResult;
import com.ralnoro.svcs.content.lifecycle.spi.CopySupportService;
import com.ralnoro.svcs.content.lifecycle.spi.LifecycleSupportService;
import com.ralnoro.svcs.content.report.dao.ReportDAO;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@Publishable(interfaces={GraphTemplateService.class})
@Content(objectTypes={"GraphTemplate"})
@Component
public class GraphTemplateServiceImpl implements GraphTemplateService, LifecycleSupportService, CopySupportService
{
  private static final Logger log = Logger.getLogger(GraphTemplateServiceImpl.class);
  private GraphTemplateCopyDao copyDaoGraphTemplate = null;
  private GraphTemplateDao daoGraphTemplate = null;

  // The bean is typed as ReportDAO but must be a GraphTemplateDao, or the cast throws
  // ClassCastException at injection.
  @Autowired
  public void setDao(@Qualifier("omrGraphTemplateDao") ReportDAO dao) {
    this.daoGraphTemplate = ((GraphTemplateDao)dao);
  }

  // The same cast rule applies here: the bean must implement GraphTemplateCopyDao.
  @Autowired
  public void setCopyDao(@Qualifier("omrGraphTemplateCopyDao") CopyDAO dao) {
    this.copyDaoGraphTemplate = ((GraphTemplateCopyDao)dao);
  }

  // Gives subclasses the injected DAO through its ReportDAO type.
  protected ReportDAO getDao() {
    return this.daoGraphTemplate;
  }

  public GraphTemplate createReport(ObjectIdentity parent, GraphTemplate report)
    throws ObjectNotFoundException, ObjectExistsException
  {
    // The DAO returns a general report, and the cast assumes it is a GraphTemplate.
    return (GraphTemplate)this.daoGraphTemplate.create(parent, report);
  }

  public GraphTemplate getReportById(ObjectIdentity objectIdentity) {
    // A null result is possible; copy, move and rename treat it as not found. A null
    // objectIdentity throws NullPointerException here.
    return (GraphTemplate)this.daoGraphTemplate.findById(objectIdentity.getId());
  }

  public GraphTemplate getReportByPath(String path) throws ObjectNotFoundException {
    return (GraphTemplate)this.daoGraphTemplate.findByPath(path);
  }

  public GraphTemplate updateReport(GraphTemplate report)
    throws ObjectNotFoundException, ObjectModifiedException
  {
    return (GraphTemplate)this.daoGraphTemplate.update(report);
  }

  // Copies in two steps: the DAO copies the stored template into destination, then ContentUtil
  // wraps the copy in a descriptor carrying this service's type code and name.
  public ContentObjectDescriptor copyObject(ObjectIdentity objectIdentity, Folder destination)
    throws ObjectNotFoundException, ObjectExistsException
  {
    // Spring's Assert throws IllegalArgumentException on null before any DAO access.
    Assert.notNull(objectIdentity);
    Assert.notNull(destination);
    GraphTemplate copy = getReportById(objectIdentity);
    if (copy == null) {
      throw new ObjectNotFoundException("No report found for id: " + objectIdentity, objectIdentity.getId());
    }
    GraphTemplate result = (GraphTemplate)this.daoGraphTemplate.copy(copy, destination);
    return ContentUtil.copyObject(destination, result, getObjectType(), getObjectTypeName());
  }

  // There is no null check or lookup first; the DAO's deleteById result is returned as it is.
  public boolean deleteObject(ObjectIdentity objectIdentity)
    throws ObjectNotFoundException, ContainerNotEmptyException
  {
    return this.daoGraphTemplate.deleteById(objectIdentity.getId());
  }

  public boolean moveObject(ObjectIdentity objectIdentity, Folder destination)
    throws ObjectNotFoundException, ObjectExistsException
  {
    Assert.notNull(objectIdentity);
    Assert.notNull(destination);

    GraphTemplate sourceReport = getReportById(objectIdentity);
    if (sourceReport == null) {
      throw new ObjectNotFoundException("No report found for id: " + objectIdentity, objectIdentity.getId());
    }
    // Returns the DAO's result flag directly.
    return this.daoGraphTemplate.move(sourceReport, destination);
  }

  public boolean renameObject(ObjectIdentity objectIdentity, String newName)
    throws ObjectNotFoundException, ObjectExistsException, ValidationException
  {
    Assert.notNull(objectIdentity);
    // hasText rejects null, empty and whitespace-only names such as "  ".
    Assert.hasText(newName);
    GraphTemplate sourceReport = getReportById(objectIdentity);
    if (sourceReport == null) {
      throw new ObjectNotFoundException("No report found for id: " + objectIdentity, objectIdentity.getId());
    }
    try {
      this.daoGraphTemplate.rename(sourceReport, newName);
    } catch (ObjectModifiedException ome) {
      throw new RuntimeException(ome.getMessage(), ome);
    }
    // Success is reported once rename returns without throwing.
    return true;
  }

  // Returns the same four operations whatever objectType is passed; the list from Arrays.asList is
  // fixed-size.
  public List<OperationName> getSupportedOperations(long objectType) throws ObjectNotFoundException
  {
    return Arrays.asList(new OperationName[] { OperationName.RENAME, OperationName.DELETE, OperationName.COPY, OperationName.MOVE });
  }

  // Allows every node and operation.
  public boolean isCopyAllowed(CopyNode node, CopyOperation operation)
    throws ContentException
  {
    return true;
  }

  // Framework copy path: unlike copyObject(ObjectIdentity, Folder), it does no lookup and passes
  // the node and operation to the copy DAO.
  public CopyResult copyObject(CopyNode node, CopyOperation operation)
    throws ContentException
  {
    return this.copyDaoGraphTemplate.copyObject(node, operation);
  }

  // Written into copy descriptors.
  protected long getObjectType()
  {
    return Constants.TYPE_GRAPHTEMPLATE;
  }

  // Matches the name in @Content and Constants.TYPE_GRAPHTEMPLATE_NAME.
  protected String getObjectTypeName () {
    return "GraphTemplate";
  }
}
