package com.ralnoro.bicommon.update.impl.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistory;
import com.ralnoro.bireport.models.version.VersionTransform;
import com.ralnoro.bireport.models.xml.XML;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared pieces for the query-cache updater tests: report caches keyed like
 * {@code "vae-context,<item>|"}, reports read from XML and the version history they collect.
 */
final class QueryCaches {

   static final String KEY = "vae-context,dd1|";
   /** A cache that is no query ("vae-context," without "dd"): the updaters must not touch it. */
   static final String OTHER_KEY = "vae-context,layout|";
   static final String WRAPPER = "com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto";

   private static final ObjectMapper MAPPER = new ObjectMapper();

   private QueryCaches() {
   }

   static byte[] bytes(String text) {
      return text.getBytes(StandardCharsets.UTF_8);
   }

   static String text(byte[] bytes) {
      return new String(bytes, StandardCharsets.UTF_8);
   }

   static JsonNode json(String text) {
      try {
         return MAPPER.readTree(text);
      } catch (Exception e) {
         throw new AssertionError("not JSON: " + text, e);
      }
   }

   /**
    * Runs {@code promotePQIReport} over one query cache (plus a cache that is no query) and returns
    * the query cache as JSON, after checking that the other cache came back untouched.
    */
   static JsonNode promote(ReportQueryUpdater updater, SASReport report, String queryJson,
                           String source, String target) {
      byte[] other = bytes("[\"not a query\", {\"class\": \"x\"}]");
      Map<String, byte[]> caches = new LinkedHashMap<>();
      caches.put(OTHER_KEY, other);
      caches.put(KEY, bytes(queryJson));

      assertTrue(updater.promotePQIReport(report, caches, updater, source, target));

      assertSame(other, caches.get(OTHER_KEY));
      assertArrayEquals(bytes("[\"not a query\", {\"class\": \"x\"}]"), other);
      assertNotNull(caches.get(KEY));
      return json(text(caches.get(KEY)));
   }

   /** A report of the given release (bird namespace version) holding the given elements. */
   static SASReport report(String bird, String body) {
      String xml = "<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-" + bird + "\">"
         + body + "</SASReport>";
      SASReport report = (SASReport) XML.readReportFromString(xml);
      assertNotNull(report, "report XML not read: " + xml);
      return report;
   }

   static List<VersionTransform> history(SASReport report) {
      VersionHistory history = report.getVersionHistory();
      return history == null ? List.of() : history.getTransformList();
   }
}
