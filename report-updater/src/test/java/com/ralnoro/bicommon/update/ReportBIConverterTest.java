/*
 * Drives ReportBIConverter.doMigration as a migration host would, against one in-memory repository
 * entry, and checks what is written back and what is logged. Entry acts as both the entry and its
 * only cache, which holds named JSON items, and Messages collects error texts. Each test builds a
 * fresh Entry, sends XML through migrate, and then compares the written text. The four cases are a
 * verbatim copy, a namespace-only rewrite, a full conversion that draws on a cache item, and the
 * rejection of text that is not a report.
 */
package com.ralnoro.bicommon.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
import com.ralnoro.bireport.models.util.ReportXmlUtil;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.report.repository.CacheInterface;
import com.ralnoro.report.repository.CacheItemInterface;
import com.ralnoro.report.repository.CacheSetInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** ReportBIConverter as a migration host calls it, one repository entry at a time. */
class ReportBIConverterTest {

   /**
    * Tests append a version to this prefix to form the xmlns value, and that version alone picks
    * the path the converter takes.
    */
   private static final String NS = "http://www.ralnoro.com/sasreportmodel/bird-";

   /** An entry in memory: its location, its "vae-context" items, and what was written to it. */
   static class Entry implements EntryInterface, CacheInterface {
      /**
       * Insertion order is kept, so list() returns items in the order the test put them.
       */
      final Map<String, String> items = new LinkedHashMap<>();
      /**
       * Both getOutputStream overloads return this one buffer, so the append flag is ignored and
       * all writes add up here.
       */
      final ByteArrayOutputStream out = new ByteArrayOutputStream();

      public PathUrl getLocationUrl() { return new PathUrl("/Reports/Sales"); }
      public Object getMetadataObject() { return null; }
      /**
       * The filter is ignored: the cache set always holds just this entry.
       */
      public CacheSetInterface getCacheSetInterface() { return filter -> List.of(this); }
      public OutputStream getOutputStream() { return out; }
      public OutputStream getOutputStream(boolean append) { return out; }
      public String getName() { return "vae-context"; }

      /**
       * The filter is ignored. Each call builds new item views whose streams decode afresh, so an
       * item can be read any number of times.
       */
      public List<CacheItemInterface> list(String filter) {
         List<CacheItemInterface> list = new ArrayList<>();
         items.forEach((name, text) -> list.add(new CacheItemInterface() {
            public String getName() { return name; }
            public InputStream getInputStream() { return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)); }
         }));
         return list;
      }

      /**
       * Returns the empty string when the converter wrote nothing.
       */
      String written() { return out.toString(StandardCharsets.UTF_8); }
   }

   /** A Log that keeps the messages. */
   static class Messages implements Log {
      final List<String> errors = new ArrayList<>();
      public void error(String message) { errors.add(message); }
      /**
       * The cause is dropped and only the message is kept, so tests compare message texts alone.
       */
      public void error(String message, Throwable cause) { errors.add(message); }
   }

   private static boolean migrate(Entry entry, String xml, Messages log) throws Exception {
      ReportXmlUtil.CopyInputStream copy = new ReportXmlUtil.CopyInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      // The other four arguments are null; the boolean result of doMigration is returned as is.
      return ReportBIConverter.doMigration(entry, copy, null, null, log, null);
   }

   private static String resource(String name) throws Exception {
      // The name resolves relative to this class's package. A missing resource gives a null
      // stream, and readAllBytes then fails the test with a NullPointerException.
      try (InputStream in = ReportBIConverterTest.class.getResourceAsStream(name)) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   @Test
   void entryAt82IsCopiedUnchanged() throws Exception {
      // The XML declaration and the three spaces before label make exact string equality prove a
      // byte-for-byte copy.
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SASReport xmlns=\"" + NS + "4.1.0\"   label=\"As it was\">\n"
         + "  <DataSources><DataSource name=\"ds1\" type=\"relational\"/></DataSources>\n</SASReport>\n";
      Entry entry = new Entry();
      Messages log = new Messages();
      assertTrue(migrate(entry, xml, log));
      assertEquals(xml, entry.written());
      assertEquals(List.of(), log.errors);
   }

   @Test
   void entryAt75HasOnlyItsNamespaceMoved() throws Exception {
      // The body is shared by input and expected output, so only the namespace version may differ:
      // 3.4.1 must come back as 4.1.4.
      String body = " label=\"Seven five\">\n  <DataSources><DataSource name=\"ds1\" type=\"relational\"/></DataSources>\n</SASReport>\n";
      Entry entry = new Entry();
      assertTrue(migrate(entry, "<SASReport xmlns=\"" + NS + "3.4.1\"" + body, new Messages()));
      assertEquals("<SASReport xmlns=\"" + NS + "4.1.4\"" + body, entry.written());
   }

   @Test
   void entryAt74IsConvertedWithItsCaches() throws Exception {
      Entry entry = new Entry();
      // The item name dd1 must match what the report refers to, since the checks below look for a
      // result named dd1.
      entry.items.put("dd1", resource("report74-dd1.json"));
      Messages log = new Messages();
      // On failure, the assertion message shows the logged errors, because a true result alone
      // says nothing about warnings.
      assertTrue(migrate(entry, resource("report74.xml"), log), "status ok or warning; messages: " + log.errors);

      String written = entry.written();
      assertTrue(written.contains("xmlns=\"" + NS + "4.1.0\""), written);
      // Reading the output back through the model proves that it parses as a report, not just that
      // it contains strings.
      SASReport report = (SASReport) XML.readReportFromString(written);
      assertNotNull(report, written);
      // the cache dd1 became the primary result of a live histogram query
      List<ReportElement> results = ReportElementVisitorUtils.getElementsByType(report, ResultDefinition.class);
      assertTrue(results.stream().anyMatch(r -> r.getName().equals("dd1") && "primary".equals(((ResultDefinition) r).getPurpose())), written);
      assertTrue(written.contains("<ProceduralQuery type=\"histogram\">"), written);
      assertFalse(written.contains("pluggable"), written);
      // what the model does not know (ds1's label, the crosstab's Columns) comes back as it was
      assertTrue(written.contains("<DataSource name=\"ds1\" type=\"relational\" label=\"Cars data\">"), written);
      // (?s) lets the dot span newlines, and \\s* allows any whitespace around the empty Columns
      // element.
      assertTrue(written.matches("(?s).*<Crosstab name=\"ve9\" data=\"pdd1\">\\s*<Columns/>\\s*</Crosstab>.*"), written);
   }

   @Test
   void textThatIsNoReportGivesFalseAndAnError() throws Exception {
      Entry entry = new Entry();
      Messages log = new Messages();
      // Text that is not a report yields false, exactly one error and nothing written.
      assertFalse(migrate(entry, "this is not report XML", log));
      assertEquals(1, log.errors.size());
      assertTrue(log.errors.get(0).startsWith("Error reading version and history information of report"), log.errors.get(0));
      assertEquals("", entry.written());
   }
}
