/*
 * Exercises GraphTemplateServiceImpl as Spring wires it from the two scanned packages, covering
 * create and lookup by id and by path, update, descriptor copy, move, rename, delete, the
 * supported-operations list and node copy. One context is built before all tests and closed after
 * them. Each test works in its own folder under /t, so objects left by one test cannot clash with
 * another's paths.
 */
package com.ralnoro.svcs.content.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graph.content.client.GraphTemplate;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.lifecycle.client.CopyNode;
import com.ralnoro.svcs.content.lifecycle.client.CopyOperation;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;
import com.ralnoro.svcs.content.lifecycle.spi.CopyResult;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The service as Spring wires it with omrGraphTemplateDao and omrGraphTemplateCopyDao. */
class GraphTemplateServiceImplTest {

   private static AnnotationConfigApplicationContext context;
   private static GraphTemplateServiceImpl service;

   @BeforeAll
   static void wire() {
      // The same two packages as the host's SCANNED_PACKAGES, so the tests run the service as the
      // host does.
      context = new AnnotationConfigApplicationContext("com.ralnoro.svcs.content.graph", "com.ralnoro.graph");
      // The implementation class is requested so one reference offers the report, lifecycle and
      // copy-support methods together.
      service = context.getBean(GraphTemplateServiceImpl.class);
   }

   @AfterAll
   static void close() {
      context.close();
   }

   /** Each test works in its own folder of the process-wide in-memory metadata server. */
   private static GraphTemplate create(String folder, String name) throws Exception {
      // The description is the name followed by " template", which the copy test relies on.
      GraphTemplate t = new GraphTemplate();
      t.setName(name);
      t.setDescription(name + " template");
      t.setCreatedBy("tester");
      return service.createReport(new ObjectIdentity(folder), t);
   }

   @Test
   void createThenGetByIdAndByPath() throws Exception {
      GraphTemplate created = create("/t/create", "Sales");
      // A template's path includes its own name.
      assertEquals("/t/create/Sales", created.getPath());
      GraphTemplate byId = service.getReportById(new ObjectIdentity(created.getId()));
      assertEquals("Sales", byId.getName());
      assertEquals("Sales template", byId.getDescription());
      assertEquals("tester", byId.getCreatedBy());
      // Looking the template up by path returns the same id as creating it.
      assertEquals(created.getId(), service.getReportByPath("/t/create/Sales").getId());
   }

   @Test
   void update() throws Exception {
      GraphTemplate t = create("/t/update", "Sales");
      t.setDescription("changed");
      service.updateReport(t);
      assertEquals("changed", service.getReportById(new ObjectIdentity(t.getId())).getDescription());
   }

   @Test
   void copyGivesDescriptorOfTheCopyInTheDestination() throws Exception {
      GraphTemplate source = create("/t/copy", "Sales");
      ContentNode copy = service.copyObject(new ObjectIdentity(source.getId()), new Folder("/t/copy/dest"))
                                .getContentObject();
      assertNotEquals(source.getId(), copy.getId());
      // Unlike GraphTemplate.getPath, the copy descriptor's path is the destination folder without
      // the name.
      assertEquals("/t/copy/dest", copy.getPath());
      assertEquals("Sales", copy.getName());
      // The copy's description is the source's with "--Copied" appended.
      assertEquals("Sales template--Copied", copy.getDescription());
      assertEquals(3599L, copy.getObjectType());
      assertEquals("GraphTemplate", copy.getObjectTypeName());
      // The copy is a separate object that can be found at the destination folder plus the name.
      assertEquals(copy.getId(), service.getReportByPath("/t/copy/dest/Sales").getId());
   }

   @Test
   void moveAndRenameOfMissingIdThrowObjectNotFound() {
      ObjectIdentity missing = new ObjectIdentity("no-such-id");
      // A missing id throws ObjectNotFoundException rather than returning false.
      assertThrows(ObjectNotFoundException.class, () -> service.moveObject(missing, new Folder("/t/missing")));
      assertThrows(ObjectNotFoundException.class, () -> service.renameObject(missing, "Other"));
   }

   @Test
   void moveAndRename() throws Exception {
      GraphTemplate t = create("/t/move", "Sales");
      assertTrue(service.moveObject(new ObjectIdentity(t.getId()), new Folder("/t/move/dest")));
      // Rename works on the moved object, and the id survives both operations.
      assertTrue(service.renameObject(new ObjectIdentity(t.getId()), "Revenue"));
      assertEquals(t.getId(), service.getReportByPath("/t/move/dest/Revenue").getId());
   }

   @Test
   void delete() throws Exception {
      GraphTemplate t = create("/t/delete", "Sales");
      assertTrue(service.deleteObject(new ObjectIdentity(t.getId())));
      // After deletion, lookup by id returns null while lookup by path throws, so the two lookups
      // fail differently.
      assertNull(service.getReportById(new ObjectIdentity(t.getId())));
      assertThrows(ObjectNotFoundException.class, () -> service.getReportByPath("/t/delete/Sales"));
   }

   @Test
   void fourSupportedOperations() throws Exception {
      // List equality, so the order of operations is part of what the test checks.
      assertEquals(List.of(OperationName.RENAME, OperationName.DELETE, OperationName.COPY, OperationName.MOVE),
                   service.getSupportedOperations(3599L));
   }

   @Test
   void nodeCopyThroughTheCopyDao() throws Exception {
      GraphTemplate source = create("/t/nodecopy", "Sales");
      CopyNode node = new CopyNode(source.getId(), 3599L);
      CopyOperation operation = new CopyOperation(new Folder("/t/nodecopy/dest"));
      // The node is built from the source's id and the 3599 type code, the same pair the host's
      // nodecopy command uses.
      assertTrue(service.isCopyAllowed(node, operation));
      CopyResult result = service.copyObject(node, operation);
      assertEquals(source.getId(), result.getSourceId());
      // Unlike the descriptor copy, the copy result's path includes the name.
      assertEquals("/t/nodecopy/dest/Sales", result.getCopyPath());
      assertEquals(result.getCopyId(), service.getReportByPath("/t/nodecopy/dest/Sales").getId());
   }
}
