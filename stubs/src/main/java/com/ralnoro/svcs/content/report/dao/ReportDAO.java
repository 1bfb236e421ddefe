// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.report.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectModifiedException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.report.client.Report;

/** Storage of report content objects. */
public interface ReportDAO {

   Report create(ObjectIdentity parent, Report report) throws ObjectNotFoundException, ObjectExistsException;

   /** @return the report, or null when there is none with that id */
   Report findById(String id);

   Report findByPath(String path) throws ObjectNotFoundException;

   Report update(Report report) throws ObjectNotFoundException, ObjectModifiedException;

   Report copy(Report report, Folder destination) throws ObjectNotFoundException, ObjectExistsException;

   boolean move(Report report, Folder destination) throws ObjectNotFoundException, ObjectExistsException;

   boolean rename(Report report, String newName)
      throws ObjectNotFoundException, ObjectExistsException, ObjectModifiedException, ValidationException;

   boolean deleteById(String id) throws ObjectNotFoundException;
}
