/*
 * Runs whole reports of several BIRD versions through UberReportConverter.convertWithReportCaches
 * and checks the returned wrapper's status, messages and XML. report() builds the root element for
 * a given namespace version, and SECTIONS supplies the trailing sections that every test report
 * shares. The tests cover three cases: a 3.3.3 report is refused with a localized message; a 3.0.0
 * report runs the full upgrade chain, rewriting its query cache and yielding schema-valid XML; and
 * the styles of several media schemes end up in one scheme.
 */
package com.ralnoro.bicommon.update.impl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bicommon.update.L10nMessages;
import com.ralnoro.bicommon.update.MessageUtils;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.util.ReportXmlUtil;
import com.ralnoro.bireport.models.util.ValidationResult;
import com.ralnoro.bireport.models.version.VersionTransform;
import com.ralnoro.bireport.models.version.util.UberReportWrapper;
import com.ralnoro.bireport.models.xml.XML;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Whole-report conversion through UberReportConverter.convertWithReportCaches. */
class UberReportConverterTest {

   /**
    * bird is spliced into the namespace, which sets the version the converter starts from; label
    * and nextUniqueNameIndex are fixed for every test.
    */
   private static String report(String bird, String body) {
      return "<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-" + bird + "\" label=\"Old\" nextUniqueNameIndex=\"30\">\n"
         + body + "</SASReport>\n";
   }

   /** The sections every report has, around the given data sources, data definitions and visuals. */
   private static final String SECTIONS = "  <PromptDefinitions/>\n"
      + "  <View><Section name=\"vi2\"><Body name=\"vi3\"/></Section></View>\n"
      + "  <MediaSchemes><MediaScheme name=\"ms1\"><Stylesheet>#ve1 .Big { color: #ff0000; }</Stylesheet></MediaScheme></MediaSchemes>\n"
      + "  <MediaTargets/>\n"
      + "  <Properties/>\n";

   @Test
   void reportAt333IsRefusedWithTheLocalizedMessage() {
      // The nine-argument overload is used so a locale can be passed; every other optional
      // argument is null and the cache map is empty.
      UberReportWrapper wrapper = UberReportConverter.convertWithReportCaches(
         report("3.3.3", "  <DataSources/><DataDefinitions/><VisualElements/>\n" + SECTIONS), "Quarterly", null, new LinkedHashMap<>(), null, Locale.GERMANY, null, null, null);

      assertEquals("failure", wrapper.getStatus());
      // The expected text comes from the same message key and locale with the report name as
      // argument, so the test does not depend on the translated wording; the next assertion
      // confirms the name was substituted.
      String expected = MessageUtils.makeMessage(L10nMessages.UNSUPPORTED_REPORT_VERSION_TXT, Locale.GERMANY, "Quarterly");
      assertTrue(expected.contains("Quarterly"), expected);
      // Exactly one user-facing message is expected.
      assertEquals(List.of(expected), wrapper.getUserExposedMsgs());
   }

   @Test
   void reportAt64RunsTheWholeChainTo82AndValidates() {
      String body = "  <DataSources><DataSource name=\"ds1\" type=\"relational\"><InMemoryResource resourceName=\"CARS\"/>\n"
         + "    <BusinessItemFolder><DataItem name=\"di1\" label=\"MSRP\" externalReference=\"MSRP\" dataType=\"double\" usage=\"quantitative\"/></BusinessItemFolder>\n"
         + "  </DataSource></DataSources>\n"
         + "  <DataDefinitions><DataDefinition name=\"dd1\" type=\"relational\" dataSourceReference=\"ds1\">\n"
         + "    <BusinessItems><RelationalDataItem name=\"bi1\" base=\"di1\"/></BusinessItems>\n"
         + "  </DataDefinition></DataDefinitions>\n"
         + "  <VisualElements><Table name=\"ve1\" data=\"dd1\"><Title styleClass=\"Big\"/><Columns><Column variable=\"bi1\"/></Columns></Table></VisualElements>\n"
         + SECTIONS;
      // A query cache in typed-array JSON form, at version 6.4, for data definition dd1, mapping
      // column MSRP to item bi1.
      String query = "[\"com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto\", {\n"
         + "  \"class\": \"com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto\", \"versionNumber\": \"6.4\", \"dataDefinitionBirdId\": \"dd1\",\n"
         + "  \"birdNameMap\": [\"java.util.HashMap\", {}],\n"
         + "  \"visibleColumnInfoList\": [\"java.util.ArrayList\", [[\"com.ralnoro.biv.dataprovider.bird.BirdVisibleColumnInfoDto\", {\"columnInfoName\": \"MSRP\", \"birdName\": \"bi1\"}]]],\n"
         + "  \"queryDto\": [\"com.ralnoro.biv.dataprovider.dto.query.CrosstabQueryDto\", {\"class\": \"com.ralnoro.biv.dataprovider.dto.query.CrosstabQueryDto\"}]\n"
         + "}]";
      Map<String, byte[]> caches = new LinkedHashMap<>();
      // The map is passed by reference: after conversion the test reads the same key back and
      // finds upgraded bytes written into it.
      caches.put("vae-context,dd1|", query.getBytes(StandardCharsets.UTF_8));

      // Four-argument overload, with cache map and the string "marine".
      UberReportWrapper wrapper = UberReportConverter.convertWithReportCaches(report("3.0.0", body), "Old", caches, "marine");

      // The supplier is only evaluated on failure, so the error and user messages show up only
      // when the status is not ok.
      assertEquals("ok", wrapper.getStatus(), () -> wrapper.getErrMsgs() + " " + wrapper.getUserExposedMsgs());
      String xml = wrapper.getReportXML();
      ValidationResult validation = ReportXmlUtil.validateXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      // The full converted XML serves as the failure message so a schema problem can be located.
      assertEquals(ValidationResult.LEVEL.SCHEMA_VALID, validation.getLevel(), xml);
      SASReport report = (SASReport) XML.readReportFromString(xml);
      assertNotNull(report, xml);

      // each ReportVAEConverter step upgraded the query cache, in order
      List<String> steps = report.getVersionHistory().getTransformList().stream()
         .map(VersionTransform::getSource).collect(Collectors.toList());
      // The version history lists five query-cache listeners, then the final report fixup, in the
      // order they ran.
      assertEquals(List.of("R7BirdQueryWrapperDtoUpdateListener", "R8BirdQueryWrapperDtoUpdateListener",
         "R9BirdQueryWrapperDtoUpdateListener", "V74BirdQueryWrapperDtoUpdateListener",
         "R11BirdQueryWrapperDtoUpdateListener", "Report to Report Fixup"), steps);
      String cache = new String(caches.get("vae-context,dd1|"), StandardCharsets.UTF_8);
      assertTrue(cache.contains("com.ralnoro.va.data.dto.query.CrosstabQueryDto"), cache);
      // ReportDefaultConverter's 7.1 to 7.2 step moved the title's style
      assertTrue(xml.contains("#ve1 .TitleStyle"), xml);
      // Together with the previous check, shows the title's style class Big was replaced by
      // TitleStyle rather than kept alongside it.
      assertTrue(!xml.contains(".Big"), xml);
   }

   @Test
   void stylesOfAllMediaSchemesAreMergedIntoTheFirst() {
      // Inserts an empty scheme ms0 before ms1, so the first scheme starts with no stylesheet.
      String body = "  <DataSources/><DataDefinitions/><VisualElements/>\n" + SECTIONS.replace(
         "<MediaScheme name=\"ms1\"><Stylesheet>", "<MediaScheme name=\"ms0\"/><MediaScheme name=\"ms1\"><Stylesheet>");

      UberReportWrapper wrapper = UberReportConverter.convertWithReportCaches(report("3.2.6", body), "Old", new LinkedHashMap<>(), "marine");

      assertEquals("ok", wrapper.getStatus(), () -> wrapper.getErrMsgs() + " " + wrapper.getUserExposedMsgs());
      SASReport report = (SASReport) XML.readReportFromString(wrapper.getReportXML());
      // Only ms0 remains and holds ms1's rule, re-serialized without inner spaces or the trailing
      // semicolon; the replaceAll strips whitespace around angle brackets so indentation is
      // ignored.
      assertEquals("<MediaSchemes><MediaScheme name=\"ms0\"><Stylesheet>#ve1 .Big {color: #ff0000}</Stylesheet></MediaScheme></MediaSchemes>",
         XML.getXMLAsString(report.getMediaSchemes()).replaceAll("\\s*([<>])\\s*", "$1"));
   }
}
