// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.report.dao.omr;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectModifiedException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.report.client.Report;
import com.ralnoro.svcs.content.report.dao.ReportDAO;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Report DAO over the metadata server. Here the metadata server is {@link MetadataServer}, one
 * in-memory store per process that every DAO shares: it keeps each object's id, type, folder,
 * name, description and author. Folders are named by their absolute path (a folder's identity id
 * is its path) and any absolute path names a folder. A DAO sees only objects of its own type.
 * No Spring annotation here: subclasses are the beans.
 */
public class SmartObjectReportDAO implements ReportDAO {

   private final Class<? extends Report> reportClass;
   private final long objectType;
   private final String objectTypeName;

   /**
    * @param reportClass    class of the reports this DAO hands out
    * @param objectType     content object type number
    * @param objectTypeName content object type name (the public type)
    * @param unused1        not used by this stand-in (the project passes null)
    * @param metadataType   metadata type the reports are stored as, e.g. "Transformation"; not kept
    *                       by this stand-in
    * @param unused2        not used by this stand-in (the project passes null)
    */
   public SmartObjectReportDAO(Class<? extends Report> reportClass, long objectType, String objectTypeName,
                               Object unused1, String metadataType, Object unused2) {
      this.reportClass = reportClass;
      this.objectType = objectType;
      this.objectTypeName = objectTypeName;
   }

   /** A new, empty report of this DAO's class. */
   protected Report createReport() {
      try {
         return reportClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Cannot instantiate " + reportClass, e);
      }
   }

   protected long getObjectType() {
      return objectType;
   }

   protected String getObjectTypeName() {
      return objectTypeName;
   }

   @Override
   public Report create(ObjectIdentity parent, Report report) throws ObjectNotFoundException, ObjectExistsException {
      if (parent == null) {
         throw new ObjectNotFoundException("No parent folder given", null);
      }
      if (report == null || !reportClass.isInstance(report)) {
         throw new IllegalArgumentException("Not a " + reportClass.getSimpleName() + ": " + report);
      }
      String folder = MetadataServer.folderPath(parent.getId());
      String name = report.getName();
      if (!MetadataServer.isValidName(name)) {
         throw new IllegalArgumentException("Invalid name: '" + name + "'");
      }
      Entry e = MetadataServer.get().create(getObjectType(), folder, name, report.getDescription(),
                                            report.getCreatedBy());
      return toReport(e);
   }

   @Override
   public Report findById(String id) {
      Entry e = MetadataServer.get().find(id, getObjectType());
      return e == null ? null : toReport(e);
   }

   @Override
   public Report findByPath(String path) throws ObjectNotFoundException {
      Entry e = MetadataServer.get().findByPath(path, getObjectType());
      if (e == null) {
         throw new ObjectNotFoundException("No " + getObjectTypeName() + " found at path: " + path, null);
      }
      return toReport(e);
   }

   /** Stores the description; name and folder change only through rename and move. */
   @Override
   public Report update(Report report) throws ObjectNotFoundException, ObjectModifiedException {
      MetadataServer server = MetadataServer.get();
      Entry e = existing(report);
      checkRevision(e, report);
      e.description = report.getDescription();
      e.revision = server.nextRevision();
      return toReport(e);
   }

   @Override
   public Report copy(Report report, Folder destination) throws ObjectNotFoundException, ObjectExistsException {
      MetadataServer server = MetadataServer.get();
      Entry e = existing(report);
      return toReport(server.copy(e, MetadataServer.folderPath(destination)));
   }

   @Override
   public boolean move(Report report, Folder destination) throws ObjectNotFoundException, ObjectExistsException {
      MetadataServer server = MetadataServer.get();
      Entry e = existing(report);
      String folder = MetadataServer.folderPath(destination);
      server.checkFree(folder, e.name, e);
      e.folder = folder;
      e.revision = server.nextRevision();
      return true;
   }

   @Override
   public boolean rename(Report report, String newName)
      throws ObjectNotFoundException, ObjectExistsException, ObjectModifiedException, ValidationException {
      if (!MetadataServer.isValidName(newName)) {
         throw new ValidationException("Invalid name: '" + newName + "'");
      }
      MetadataServer server = MetadataServer.get();
      Entry e = existing(report);
      checkRevision(e, report);
      server.checkFree(e.folder, newName, e);
      e.name = newName;
      e.revision = server.nextRevision();
      return true;
   }

   @Override
   public boolean deleteById(String id) throws ObjectNotFoundException {
      if (!MetadataServer.get().delete(id, getObjectType())) {
         throw new ObjectNotFoundException("No " + getObjectTypeName() + " found for id: " + id, id);
      }
      return true;
   }

   private Entry existing(Report report) throws ObjectNotFoundException {
      if (report == null) {
         throw new ObjectNotFoundException("No " + getObjectTypeName() + " given", null);
      }
      Entry e = MetadataServer.get().find(report.getId(), getObjectType());
      if (e == null) {
         throw new ObjectNotFoundException("No " + getObjectTypeName() + " found for id: " + report.getId(),
                                           report.getId());
      }
      return e;
   }

   private static void checkRevision(Entry e, Report report) throws ObjectModifiedException {
      if (report.getRevision() != e.revision) {
         throw new ObjectModifiedException("Object " + e.id + " was changed since it was read (revision "
                                           + report.getRevision() + ", now " + e.revision + ")");
      }
   }

   private Report toReport(Entry e) {
      Report r = createReport();
      r.setId(e.id);
      r.setName(e.name);
      r.setDescription(e.description);
      r.setCreatedBy(e.createdBy);
      r.setPath(e.path());
      r.setRevision(e.revision);
      return r;
   }

   /** One object as the metadata server keeps it. */
   static final class Entry {
      final String id;
      final long objectType;
      String folder;
      String name;
      String description;
      final String createdBy;
      long revision;

      Entry(String id, long objectType, String folder, String name, String description, String createdBy) {
         this.id = id;
         this.objectType = objectType;
         this.folder = folder;
         this.name = name;
         this.description = description;
         this.createdBy = createdBy;
      }

      String path() {
         return MetadataServer.join(folder, name);
      }
   }

   /** The in-memory metadata server: one per process, shared by every DAO. */
   static final class MetadataServer {

      private static final MetadataServer INSTANCE = new MetadataServer();

      private final Map<String, Entry> entries = new LinkedHashMap<>();
      private long lastId;
      private long lastRevision;

      static MetadataServer get() {
         return INSTANCE;
      }

      static boolean isValidName(String name) {
         return name != null && !name.isBlank() && name.indexOf('/') < 0;
      }

      static String folderPath(Folder folder) throws ObjectNotFoundException {
         if (folder == null) {
            throw new ObjectNotFoundException("No folder given", null);
         }
         return folderPath(folder.getPath());
      }

      /** Checks and normalises a folder path ("/a/b/" becomes "/a/b"; "/" is the root). */
      static String folderPath(String path) throws ObjectNotFoundException {
         if (path == null || !path.startsWith("/") || path.contains("//")) {
            throw new ObjectNotFoundException("No folder found: " + path, path);
         }
         return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
      }

      static String join(String folder, String name) {
         return "/".equals(folder) ? "/" + name : folder + "/" + name;
      }

      long nextRevision() {
         return ++lastRevision;
      }

      Entry create(long objectType, String folder, String name, String description, String createdBy)
         throws ObjectExistsException {
         checkFree(folder, name, null);
         Entry e = new Entry(String.format("OMR%08d", ++lastId), objectType, folder, name, description,
                             createdBy);
         e.revision = nextRevision();
         entries.put(e.id, e);
         return e;
      }

      Entry copy(Entry source, String folder) throws ObjectExistsException {
         return create(source.objectType, folder, source.name, source.description, source.createdBy);
      }

      Entry find(String id, long objectType) {
         Entry e = id == null ? null : entries.get(id);
         return e != null && e.objectType == objectType ? e : null;
      }

      Entry findByPath(String path, long objectType) {
         for (Entry e : entries.values()) {
            if (e.objectType == objectType && e.path().equals(path)) {
               return e;
            }
         }
         return null;
      }

      boolean delete(String id, long objectType) {
         return find(id, objectType) != null && entries.remove(id) != null;
      }

      /** Throws when a folder already holds another object of that name. */
      void checkFree(String folder, String name, Entry self) throws ObjectExistsException {
         for (Entry e : entries.values()) {
            if (e != self && e.folder.equals(folder) && e.name.equals(name)) {
               throw new ObjectExistsException("An object named '" + name + "' already exists in " + folder
                                               + " (id " + e.id + ")");
            }
         }
      }
   }
}
