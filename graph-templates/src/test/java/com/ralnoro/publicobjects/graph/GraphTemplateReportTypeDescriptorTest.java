/*
 * Tests the graph-template report type descriptor: its entry creator builds a typed, versioned
 * entry through a repository, and its add-content filter accepts a file with an arbitrary
 * extension.
 */
package com.ralnoro.publicobjects.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.report.repository.GeneralEntryInterface;
import com.ralnoro.report.repository.ReportFileFilter;
import com.ralnoro.services.information.RepositoryInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphTemplateReportTypeDescriptorTest {

   @Test
   void entryCreatorMakesGraphTemplateEntriesAtTheCurrentVersion() throws Exception {
      // The lambda repository joins the parent path and the name with a slash, which gives the
      // expected /Shared/Sales.
      RepositoryInterface repository = (name, publicType, version, parent) ->
         new TransformationImpl("TR1", name, parent.getPath() + "/" + name, publicType, version);
      GeneralEntryInterface entry = new GraphTemplateReportTypeDescriptor().getEntryCreator()
                                       .createEntry(repository, "Sales", () -> "/Shared");
      assertEquals("GraphTemplate", entry.getType());
      // The version comes from the smart object's CURRENT_VERSION constant, not from the caller.
      assertEquals(GraphTemplateSmartObject.CURRENT_VERSION, entry.getVersion());
      assertEquals("/Shared/Sales", entry.getPath());
   }

   @Test
   void filterAcceptsAnyFile(@TempDir Path dir) throws Exception {
      ReportFileFilter filter = new GraphTemplateReportTypeDescriptor().getAddContentFileFilter(Locale.ROOT);
      // The file is created first, and its extension, xyz, has nothing to do with graph templates.
      assertTrue(filter.accept(Files.createFile(dir.resolve("template.xyz")).toFile()));
   }
}
