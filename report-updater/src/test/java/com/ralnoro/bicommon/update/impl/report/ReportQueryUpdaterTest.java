/*
 * Drives each query-cache updater through promotePQIReport and checks the rewritten JSON and the
 * report's version history. The caches are written as typed arrays, [class name, properties]. Most
 * tests go through QueryCaches.promote, which also puts a non-query cache beside the query and
 * asserts that it comes back untouched. The tests of the shared update path build the cache map
 * themselves, to control insertion order, null entries and JSON that is not an array. The dto
 * helper expands package shorthands before any JSON is parsed or compared.
 */
package com.ralnoro.bicommon.update.impl.report;

import static com.ralnoro.bicommon.update.impl.report.QueryCaches.KEY;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.WRAPPER;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.bytes;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.history;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.json;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.promote;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.report;
import static com.ralnoro.bicommon.update.impl.report.QueryCaches.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.R11toR11.R11toR11ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R4toR5.R4toR5ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R5toR5.R5toR5ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R5toR6.R5toR6ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R6toR6.R6toR6ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R6toR7.R6toR7ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R7toR7.R7toR7ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R7toR8.R7toR8ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R8toR8.R8toR8ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R8toR9.R8toR9ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R9toR9.R9toR9ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R9toV74.R9toV74ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61toR4ReportQueryUpdater;
import com.ralnoro.bicommon.update.imple.report.V74toV74.V74toV74ReportQueryUpdater;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionTransform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The query-cache updaters from 6.1 up to 7.4 (and 8.2 to 8.2): each cache under a
 * {@code vae-context,dd…|} key is rewritten as the listeners registered for its beans say.
 */
class ReportQueryUpdaterTest {

   /**
    * A single helper is passed to every updater that the tests construct.
    */
   private static final ConversionHelper HELPER = new ConversionHelper();

   /** "@B" and "@V" abbreviate the old and the new DTO packages in the JSON below. */
   private static String dto(String json) {
      // For example, "@B.bird.BirdQueryWrapperDto" expands to the WRAPPER constant. Neither
      // expansion contains an "@", so the order of the two replacements does not matter.
      return json.replace("@B", "com.ralnoro.biv.dataprovider").replace("@V", "com.ralnoro.va.data.dto");
   }

   // ------------------------------------------------------------------ updaters with listeners

   @Test
   void v61toR4TypesThePlainMapAndStampsVersionAndFormats() {
      // A 6.1 cache is a plain wrapper map; the property types come from V61PropertyTypeHelper.
      JsonNode out = promote(new V61toR4ReportQueryUpdater(HELPER), null, dto("""
         {"versionNumber": "6.1",
          "queryDto": ["@B.dto.query.RawDataQueryDto", {"version": "6.1",
             "parameters": [{"variable": {"name": "Sales", "maxLength": 8, "numeric": true}}]}]}"""),
         "6.1", "6.2");

      // The plain map comes back as a typed array, with the wrapper class name at index 0.
      assertEquals(WRAPPER, out.at("/0").asText());
      assertEquals("6.2", out.at("/1/versionNumber").asText());
      // The version is stamped both on the wrapper and on the nested query.
      assertEquals("6.2", out.at("/1/queryDto/1/version").asText());
      JsonNode parameter = out.at("/1/queryDto/1/parameters/0");
      // The parameter and its variable gain class names, so they become typed arrays.
      assertEquals(dto("@B.dto.parameter.SimpleParameterDto"), parameter.at("/0").asText());
      JsonNode variable = parameter.at("/1/variable");
      assertEquals(dto("@B.dto.parameter.VariableDto"), variable.at("/0").asText());
      // A format object is added with length 8, the old maxLength, and the other fields exactly as
      // listed.
      assertEquals(json(dto("""
         ["@B.dto.parameter.FormatDto", {"length": 8, "udf": false, "name": "F", "precision": 0}]""")),
         variable.at("/1/format"));
      // maxLength is removed once its value has moved into the format.
      assertFalse(variable.at("/1").has("maxLength"));
   }

   @Test
   void r4toR5MovesScatterFlagToWrapperAndWrapsContainsOperand() {
      // A bird 2.2.0 report holding only an empty DataDefinitions element.
      SASReport report = report("2.2.0", "<DataDefinitions/>");
      JsonNode out = promote(new R4toR5ReportQueryUpdater(HELPER), report, dto("""
         ["@B.bird.BirdQueryWrapperDto", {"versionNumber": "6.2",
          "queryDto": ["@B.dto.query.RawDataQueryDto", {"version": "6.2", "serverLimit": 1000,
             "forScatterPlot": true,
             "filter": ["@B.dto.expression.OperationExpressionDto", {"operator": "CONTAINS",
                "operands": ["java.util.ArrayList", [
                   ["@B.dto.expression.ConstantExpressionDto", {"value": "east"}]]]}]}]}]"""),
         "6.2", "6.3");

      assertEquals("6.3", out.at("/1/versionNumber").asText());
      assertTrue(out.at("/1/forScatterPlot").asBoolean());
      JsonNode query = out.at("/1/queryDto/1");
      assertEquals("6.3", query.at("/version").asText());
      assertFalse(query.has("serverLimit"));
      assertFalse(query.has("forScatterPlot"));
      // "east" becomes TOUPPER(REMOVE_WS("east", "TRAILING"))
      JsonNode toUpper = query.at("/filter/1/operands/1/0");
      assertEquals(dto("@B.dto.expression.OperationExpressionDto"), toUpper.at("/0").asText());
      assertEquals("TOUPPER", toUpper.at("/1/operator").asText());
      // Each operand list is ["java.util.ArrayList", [...]], so /operands/1/0 is the first
      // element, and a further /1 selects its property object.
      JsonNode removeWs = toUpper.at("/1/operands/1/0/1");
      assertEquals("REMOVE_WS", removeWs.at("/operator").asText());
      assertEquals("east", removeWs.at("/operands/1/0/1/value").asText());
      assertEquals("TRAILING", removeWs.at("/operands/1/1/1/value").asText());
   }

   /** Updaters whose listeners only stamp the new version (on the wrapper or on its query). */
   static Stream<Arguments> versionStampingUpdaters() {
      // Each case gives the constructor, the source and target versions, the JSON pointer where
      // the target version must appear, and the expected number of history transforms. R5toR6
      // stamps the wrapper and records none; the other two stamp the query and record one.
      return Stream.of(
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R5toR6ReportQueryUpdater::new,
            "6.3", "6.4", "/1/versionNumber", 0),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R8toR9ReportQueryUpdater::new,
            "7.2", "7.3", "/1/queryDto/1/version", 1),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R9toV74ReportQueryUpdater::new,
            "7.3", "7.4", "/1/queryDto/1/version", 1));
   }

   @ParameterizedTest(name = "{1} to {2}")
   @MethodSource("versionStampingUpdaters")
   void versionIsStamped(Function<ConversionHelper, ReportQueryUpdater> updater, String source, String target,
                         String stamped, int transforms) {
      // The report has no elements, because these updaters only stamp versions.
      SASReport report = report("3.0.0", "");
      JsonNode out = promote(updater.apply(HELPER), report, dto("""
         ["@B.bird.BirdQueryWrapperDto", {"versionNumber": "%s", "fullTableIdentifier": "lib.T(View)",
          "queryDto": ["@V.query.RawDataQueryDto", {"version": "%s"}]}]""").formatted(source, source),
         source, target);

      assertEquals(target, out.at(stamped).asText());
      // Unlike R7toR8, these updaters keep the "(View)" suffix.
      assertEquals("lib.T(View)", out.at("/1/fullTableIdentifier").asText());
      assertEquals(transforms, history(report).size());
   }

   @Test
   void r6toR7MovesDtosToNewPackagesAndFillsNamesFromColumns() {
      SASReport report = report("3.0.0", "");
      JsonNode out = promote(new R6toR7ReportQueryUpdater(HELPER), report, dto("""
         ["@B.bird.BirdQueryWrapperDto", {"versionNumber": "6.4", "tableLabel": "Sales",
          "birdNameMap": ["java.util.HashMap", {}],
          "visibleColumnInfoList": ["java.util.ArrayList", [
             ["@B.bird.BirdVisibleColumnInfo", {"columnInfoName": "Sales", "columnAlias": "S1",
                "columnLabel": "Sales amount", "birdName": "bi7"}]]],
          "queryDto": ["@B.dto.query.RawDataQueryDto", {"version": "6.4", "countRowsInQuery": true,
             "filter": ["@B.dto.expression.OperationExpressionDto", {"operator": "AND"}],
             "parameters": ["java.util.ArrayList", [
                ["@B.dto.parameter.SimpleParameterDto", {"variable":
                   ["@B.dto.parameter.VariableDto", {"name": "Sales", "role": "Measure"}]}]]]}]}]"""),
         "6.4", "7.1");

      // The wrapper loses versionNumber and tableLabel.
      JsonNode wrapper = out.at("/1");
      assertFalse(wrapper.has("versionNumber"));
      assertFalse(wrapper.has("tableLabel"));
      // Both the column alias S1 and the column name Sales map to the column's birdName, bi7.
      assertEquals(json("{\"S1\": \"bi7\", \"Sales\": \"bi7\"}"), wrapper.at("/birdNameMap/1"));
      // The query class moves from the @B package to the @V package.
      assertEquals(dto("@V.query.RawDataQueryDto"), wrapper.at("/queryDto/0").asText());
      JsonNode query = wrapper.at("/queryDto/1");
      assertEquals("7.1", query.at("/version").asText());
      assertFalse(query.has("countRowsInQuery"));
      // The single filter is replaced by a localFilters list, and its first element carries the
      // new package.
      assertFalse(query.has("filter"));
      assertEquals(dto("@V.expression.OperationExpressionDto"), query.at("/localFilters/1/0/0").asText());
      JsonNode parameter = query.at("/parameters/1/0");
      assertEquals(dto("@V.parameter.SimpleParameterDto"), parameter.at("/0").asText());
      assertEquals(dto("@V.parameter.VariableDto"), parameter.at("/1/variable/0").asText());
      // The variable gains alias S1 and label "Sales amount" from the visible column named Sales,
      // and also modelType and raw, exactly as listed.
      assertEquals(json("""
         {"name": "Sales", "role": "Measure", "alias": "S1", "label": "Sales amount",
          "modelType": "Continuous", "raw": true}"""), parameter.at("/1/variable/1"));
      // The internal type-name property of VaeDynaBean must not appear anywhere in the output.
      assertFalse(out.toString().contains(VaeDynaBean.FINAL_TYPE_NAME_PROPERTY_NAME));
      // The exact count is not fixed; the test only requires at least three transforms.
      assertTrue(history(report).size() >= 3);
   }

   @Test
   void r7toR8FixesTableNameAndBirdNamesAndDropsUnmappedCorrelationOutputs() {
      // The data source has item bi1, labelled Sales. dd1 holds bi40, which is based on bi1.
      SASReport report = report("3.1.0", """
         <DataSources><DataSource name="ds1"><BusinessItemFolder>
            <DataItem name="bi1" label="Sales"/></BusinessItemFolder></DataSource></DataSources>
         <DataDefinitions><DataDefinition name="dd1" dataSourceReference="ds1"><BusinessItems>
            <RelationalDataItem name="bi40" base="bi1"/></BusinessItems></DataDefinition></DataDefinitions>""");
      R7toR8ReportQueryUpdater updater = new R7toR8ReportQueryUpdater(HELPER);
      // Turned on before promote, since the dropping of outputs asserted below is tested with this
      // flag set.
      updater.setCorrelationMatrix(true);
      JsonNode out = promote(updater, report, dto("""
         ["@B.bird.BirdQueryWrapperDto", {"fullTableIdentifier": "lib.SALES(View)",
          "dataDefinitionBirdId": "dd1", "birdNameMap": ["java.util.HashMap", {}],
          "visibleColumnInfoList": ["java.util.ArrayList", [
             ["@B.bird.BirdVisibleColumnInfo", {"columnLabel": "Sales", "birdName": "bi9"}]]],
          "queryDto": ["@V.query.CorrelationMatrixQueryDto", {"version": "7.1",
             "outputParameters": ["java.util.ArrayList", [
                ["@V.parameter.CorrelationMatrixOutputParameterDto", {"variable":
                   ["@V.parameter.VariableDto", {"name": "xColumn", "alias": "xColumn"}]}],
                ["@V.parameter.CorrelationMatrixOutputParameterDto", {"variable":
                   ["@V.parameter.VariableDto", {"name": "SALES", "alias": "Sales", "label": "Sales"}]}]]]}]}]"""),
         "7.1", "7.2");

      JsonNode wrapper = out.at("/1");
      // The "(View)" suffix becomes "(Table)".
      assertEquals("lib.SALES(Table)", wrapper.at("/fullTableIdentifier").asText());
      // The map must hold exactly these three entries. The label with ###PluggableDataSource
      // points to the source item bi1, the label alone to bi40 in dd1, and SALES to bi9 from the
      // visible column.
      assertEquals(json("""
         {"Sales###PluggableDataSource": "bi1", "Sales": "bi40", "SALES": "bi9"}"""),
         wrapper.at("/birdNameMap/1"));
      JsonNode query = wrapper.at("/queryDto/1");
      assertEquals("7.2", query.at("/version").asText());
      // the xColumn output has no bird name, so it goes; the other one gets its name as alias
      assertEquals(1, query.at("/outputParameters/1").size());
      // The remaining output's alias changes from "Sales" to its name, "SALES".
      assertEquals("SALES", query.at("/outputParameters/1/0/1/variable/1/alias").asText());
   }

   /** Same-version updaters: with no table change (conversion type 0) a query stays as it is. */
   static Stream<Arguments> sameVersionUpdaters() {
      // Each updater is given the single version it is run from and to.
      return Stream.of(
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R5toR5ReportQueryUpdater::new, "6.3"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R6toR6ReportQueryUpdater::new, "6.4"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R7toR7ReportQueryUpdater::new, "7.1"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R8toR8ReportQueryUpdater::new, "7.2"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R9toR9ReportQueryUpdater::new, "7.3"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) V74toV74ReportQueryUpdater::new, "7.4"),
         Arguments.of((Function<ConversionHelper, ReportQueryUpdater>) R11toR11ReportQueryUpdater::new, "8.2"));
   }

   @ParameterizedTest(name = "{1} to {1}")
   @MethodSource("sameVersionUpdaters")
   void sameVersionLeavesQueryAsItIs(Function<ConversionHelper, ReportQueryUpdater> updater, String version) {
      SASReport report = report("3.0.0", "");
      String query = dto("""
         ["@B.bird.BirdQueryWrapperDto", {"versionNumber": "%s", "fullTableIdentifier": "lib.T(View)",
          "queryDto": ["@V.query.RawDataQueryDto", {"version": "%s"}]}]""").formatted(version, version);

      // source equals target, and the whole cache must equal the input JSON, including
      // fullTableIdentifier.
      assertEquals(json(query), promote(updater.apply(HELPER), report, query, version, version));
      // An unchanged query records no transform.
      assertTrue(history(report).isEmpty());
   }

   // ------------------------------------------------------------------ the shared update path

   @Test
   void regressionQueriesAreConvertedAfterTheOthers() {
      SASReport report = report("3.2.0", "");
      // The first placeholder is a marker version that shows up in the history; the second is the
      // query class.
      String query = dto("""
         ["@B.bird.BirdQueryWrapperDto", {"versionNumber": "%s",
          "queryDto": ["@V.query.%s", {"version": "7.2"}]}]""");
      Map<String, byte[]> caches = new LinkedHashMap<>();
      // The regression query is inserted first, so the map iterates dd1 before dd2.
      caches.put("vae-context,dd1|", bytes(query.formatted("first", "RegressionQueryDto")));
      caches.put("vae-context,dd2|", bytes(query.formatted("second", "RawDataQueryDto")));

      R8toR9ReportQueryUpdater updater = new R8toR9ReportQueryUpdater(HELPER);
      assertTrue(updater.promotePQIReport(report, caches, updater, "7.2", "7.3"));

      // The history lists "second" before "first", so the regression query was converted after the
      // raw one, despite the map order.
      assertEquals(List.of("was [versionNumber: second] ", "was [versionNumber: first] "),
         history(report).stream().map(VersionTransform::getBefore).toList());
      // The regression query is still converted, to 7.3.
      assertEquals("7.3", json(text(caches.get("vae-context,dd1|"))).at("/1/queryDto/1/version").asText());
   }

   @Test
   void nullQueryCacheStopsTheUpdate() {
      byte[] query = bytes(dto("[\"@B.bird.BirdQueryWrapperDto\", {\"versionNumber\": \"6.3\"}]"));
      Map<String, byte[]> caches = new LinkedHashMap<>();
      caches.put(KEY, query);
      // A null cache under a query key.
      caches.put("vae-context,dd2|", null);

      R5toR6ReportQueryUpdater updater = new R5toR6ReportQueryUpdater(HELPER);
      // The report can be null here, because the update must fail on the null cache.
      UpdateException e = assertThrows(UpdateException.class,
         () -> updater.promotePQIReport(null, caches, updater, "6.3", "6.4"));

      // The message must name the key of the null cache.
      assertTrue(e.getMessage().contains("vae-context,dd2"), e.getMessage());
      // The entry for KEY is still the same array instance, so it was not replaced.
      assertSame(query, caches.get(KEY));
   }

   @Test
   void queryThatIsNoJsonArrayComesBackUnchanged() {
      // A JSON object, not a typed array.
      String notAnArray = "{\"versionNumber\": \"6.3\"}";
      Map<String, byte[]> caches = new LinkedHashMap<>();
      caches.put(KEY, bytes(notAnArray));

      R5toR6ReportQueryUpdater updater = new R5toR6ReportQueryUpdater(HELPER);
      // The update still reports true.
      assertTrue(updater.promotePQIReport(null, caches, updater, "6.3", "6.4"));

      // The bytes must match the input exactly.
      assertArrayEquals(bytes(notAnArray), caches.get(KEY));
   }
}
