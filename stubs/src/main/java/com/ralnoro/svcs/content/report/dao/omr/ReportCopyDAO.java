// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.report.dao.omr;

import com.ralnoro.svcs.content.framework.client.ContentException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;
import com.ralnoro.svcs.content.lifecycle.dao.CopyDAO;
import com.ralnoro.svcs.content.lifecycle.spi.CopyResult;

/**
 * Node copy of reports in the metadata server (the in-memory store that
 * {@link SmartObjectReportDAO} keeps). Subclasses say which object types they copy.
 */
public abstract class ReportCopyDAO implements CopyDAO {

   protected abstract boolean isValidObjectType(long objectType);

   @Override
   public CopyResult copyObject(CopyNode node, CopyOperation operation) throws ContentException {
      if (node == null || operation == null) {
         throw new ValidationException("A copy needs a node and an operation");
      }
      if (!isValidObjectType(node.getObjectType())) {
         throw new ValidationException("Object type " + node.getObjectType() + " is not copied by "
                                       + getClass().getSimpleName());
      }
      SmartObjectReportDAO.MetadataServer server = SmartObjectReportDAO.MetadataServer.get();
      synchronized (server) {
         SmartObjectReportDAO.Entry source = server.find(node.getId(), node.getObjectType());
         if (source == null) {
            throw new ObjectNotFoundException("No object of type " + node.getObjectType() + " found for id: "
                                              + node.getId(), node.getId());
         }
         String folder = SmartObjectReportDAO.MetadataServer.folderPath(operation.getDestination());
         SmartObjectReportDAO.Entry copy = server.copy(source, folder);
         return new CopyResult(source.id, copy.id, copy.path());
      }
   }
}
