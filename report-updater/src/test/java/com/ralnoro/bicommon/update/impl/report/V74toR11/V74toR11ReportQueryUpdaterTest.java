/*
 * Checks that V74toR11ReportQueryUpdater.promotePQIReport turns a 7.4 report with pluggable query
 * caches into an 8.2 report, one query kind a test. Each test builds report XML with report and
 * dd, builds cache JSON with query, bean, variable and axis, and runs the conversion through
 * promote or promoteAll. It then reparses the report and checks its data definitions, business
 * items, graph editor properties, GTML and version transforms. Two fields carry state from cache
 * to promoteAll within a test: caches collects entries in insertion order, and wrapper picks the
 * wrapper type of the next cache. MessageHolder is initialised before and removed after each test,
 * because promoteAll reads its status.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.version.VersionTransform;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * V74toR11ReportQueryUpdater.promotePQIReport on 7.4 reports read from XML, one query kind a test:
 * each cache comes back converted and the report shows the listener's data definition and graph.
 * The reports share one frame (see report): a live data source ds1 and a pluggable copy ds2 of the
 * same table, and the section pdd1 on ds2 (with its pluggable query) and the graph ve1 showing it.
 */
class V74toR11ReportQueryUpdaterTest {

   /**
    * Written as both the type tag and the "class" value of each cache's outer bean, unless a test
    * sets the wrapper field to another type.
    */
   private static final String WRAPPER = "com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto";
   /**
    * Package prefix that query, bean, variable and axis put before every query, parameter,
    * variable and axis DTO type name.
    */
   private static final String Q = "com.ralnoro.va.data.dto.query.";
   /** The columns of table CARS; the pluggable source holds the same ones named p… instead of d…. */
   private static final String COLUMNS = "<DataItem name='di1' label='MSRP' externalReference='MSRP'/>"
      + "<DataItem name='di2' label='Invoice' externalReference='Invoice'/>"
      + "<DataItem name='di3' label='Origin' externalReference='Origin'/>"
      + "<DataItem name='di4' label='State' externalReference='State'><GeoInfo geoType='region'/></DataItem>"
      + "<DataItem name='di5' label='Date' externalReference='Date'/>";

   /**
    * Keyed "vae-context,<dd>|" and null until a test's first cache call. Being a LinkedHashMap, it
    * keeps the order the caches were added, so a test can put the regression cache before the raw
    * data one. promotePQIReport rewrites its values in place.
    */
   private Map<String, byte[]> caches;
   /** The wrapper of the next cache: both bird query wrappers have the wrapper listener. */
   private String wrapper = WRAPPER;

   /**
    * Runs before each test so the status that promoteAll requires to be OK reflects only this
    * test's conversion.
    */
   @BeforeEach
   void init() {
      // Must come before promotePQIReport, whose messages promoteAll reads back through getStatus
      // and getAllInternalMessages.
      MessageHolder.init();
   }

   @AfterEach
   void done() {
      // Pairs with init, so the next test starts from a fresh holder.
      MessageHolder.remove();
   }

   // ------------------------------------------------------------------ one test per query kind

   @Test
   void histogramBecomesAHistogramQueryWithDynVars() {
      // bi1 rests on the live source's frequency item di9, and bi2, bi3 and bi4 on pi1 (MSRP) as
      // min, max and plain. The name map ties the query variable MSRP to bi4.
      SASReport report = promote(report("<RelationalDataItem name='bi1' base='di9'/><RelationalDataItem name='bi2' base='pi1' aggregation='min'/>"
         + "<RelationalDataItem name='bi3' base='pi1' aggregation='max'/><RelationalDataItem name='bi4' base='pi1'/>" + dd("dd1", "histogram"),
         "<LayoutOverlay><HistogramParm x='bi4' y='bi1'/></LayoutOverlay>"),
         "dd1", query("HistogramQueryDto", "'binCount':12,'parameter':" + bean(Q + "ParameterDto", "'variable':" + variable("MSRP"))),
         "'MSRP':'bi4'");

      DataDefinition dd = primary(report, "procedural");
      assertEquals("histogram", dd.getProceduralQuery().getType());
      // bi4 becomes the input variable, bi1 the aggregated measure, and the min and max items the
      // lower and upper bounds. binCount 12 comes from the query.
      assertEquals("aggregatedMeasure=bi1 binCount=12 binType=dataBinEdges inputVariable=bi4 lowerBound=bi2 upperBound=bi3",
         arguments(dd));
      // The bound items bi2 and bi3 become synthetic items of pdd1.
      assertEquals("SyntheticDataItem bi2,SyntheticDataItem bi3", items(report, "SyntheticDataItem"));
      GTMLProcessor gtml = graph(report, "histogram", "visualType=HISTOGRAM");
      // The X dynamic variable defaults to the input item, written with a dot as data definition
      // name "." item name.
      assertEquals("[dd1.bi4]", gtml.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='X']/DefaultValues/Value").toString());
      assertEquals("TIP", gtml.getAttr("StatGraph//HistogramParm/@tip"));
      assertTransforms(report, "R11HistogramQueryDtoUpdateListener");
      // The first transform is the wrapper step; the assertion joins from, to, before and after,
      // so both version strings end in the trailing space shown.
      VersionTransform wrapped = report.getVersionHistory().getTransformList().get(0);
      assertEquals("7.4>8.2 was [versionNumber: 7.4] now [versionNumber: 8.2] ", wrapped.getFromVersion() + ">"
         + wrapped.getToVersion() + " " + wrapped.getBefore() + wrapped.getAfter());
   }

   @Test
   void geoSummaryBecomesAMultidimensionalQuery() {
      // bi1 rests on pi4, the State column with region GeoInfo, and bi2 on MSRP. The empty body
      // makes bean write only the "class" entry.
      SASReport report = promote(report("<RelationalDataItem name='bi1' base='pi4'/><RelationalDataItem name='bi2' base='pi1'/>"
         + dd("dd1", "geosummary"), "<LayoutOverlay><BubblePlot x='bi1' size='bi2'/></LayoutOverlay>"),
         "dd1", query("GeoSummaryQueryDto", ""), "'State':'bi1','MSRP':'bi2'");

      DataDefinition dd = primary(report, "multidimensional");
      var axes = dd.getMultidimensionalQueryList().get(0).getAxes().getAxisList();
      // Each axis prints as type:items: the measure bi2 lands on the row axis and the geo item bi1
      // on the column axis.
      assertEquals("row:bi2 column:bi1", axes.stream().map(a -> a.getType() + ":" + a.getBusinessItemList().stream()
         .map(ReportElement::getName).collect(Collectors.joining(","))).collect(Collectors.joining(" ")));
      // The provider option matches the service of ds3, the map source that dd9 points at and that
      // ve1 lists in geomapDataNameList.
      graph(report, "geo", "visualType=GEO_MAP geoMapProviderOption=World_Street_Map visualSubType=geoBubble");
      assertEquals("geoBubble", graph(report).getGraphSubType());
      assertTransforms(report, "R11GeoSummaryQueryDtoUpdateListener");
   }

   @Test
   void correlationMatrixBecomesACorrelationMatrixQuery() {
      // The two output parameters, correlation and signedCorrelation, are named in the map below
      // as bi2 and bi1.
      String outputs = "'outputParameters':[" + bean(Q + "OutputParameterDto", "'variable':" + variable("correlation")) + ","
         + bean(Q + "OutputParameterDto", "'variable':" + variable("signedCorrelation")) + "]";
      // None of bi1 to bi5 has a base; the name map alone ties them to the correlation outputs,
      // the measure lists and xColumn.
      SASReport report = promote(report("<RelationalDataItem name='bi1'/><RelationalDataItem name='bi2'/><RelationalDataItem name='bi3'/>"
         + "<RelationalDataItem name='bi4'/><RelationalDataItem name='bi5'/>" + dd("dd1", "correlationmatrix"),
         "<LayoutOverlay><XAxisOpts tickValueFitPolicy='rotate'/><HeatMapParm x='bi3' y='bi4' colorResponse='bi1'/></LayoutOverlay>"),
         "dd1", query("CorrelationMatrixQueryDto", "'pairs':[" + bean(Q + "XYPairDto", "'x':" + bean(Q + "ParameterDto", "'variable':"
         + variable("MSRP")) + ",'y':" + bean(Q + "ParameterDto", "'variable':" + variable("Invoice"))) + "]," + outputs),
         "'signedCorrelation':'bi1','correlation':'bi2','measureListX':'bi3','measureListY':'bi4','xColumn':'bi5'");

      DataDefinition dd = primary(report, "procedural");
      assertEquals("correlationMatrix", dd.getProceduralQuery().getType());
      // The relationship item gets a generated name, so trailing digits are cut:
      // "relationship=bi57" becomes "relationship=bi". signedCorrelation's bi1 ends up as
      // correlation and correlation's bi2 as absoluteCorrelation.
      assertEquals("correlation=bi1 absoluteCorrelation=bi2 relationship=bi", arguments(dd).replaceAll("\\d+$", ""));
      assertEquals("primary analysis", dd.getResultDefinitions().getResultDefinitionList().stream().map(ResultDefinition::getPurpose)
         .collect(Collectors.joining(" ")));
      // the four output items of the PQI query become synthetic, three new ones hold relationship,
      // property and value; xColumn goes, MSRP and Invoice get relational items of their own
      assertTrue(items(report, "SyntheticDataItem").matches("(SyntheticDataItem bi[1-4],){4}(SyntheticDataItem bi\\d\\d,?){3}"));
      // Exactly two relational items remain, one each for MSRP and Invoice.
      assertEquals(2, items(report, "RelationalDataItem").split(",").length);
      // The X axis tick fit policy rotate of the old GTML carries over as axisTickValueFitPolicy.
      graph(report, "correlation", "visualType=CORRELATION_MATRIX axisTickValueFitPolicy=rotate");
      assertTransforms(report, "R11CorrelationMatrixQueryDtoUpdateListener");
   }

   @Test
   void heatMapBecomesAHeatMapQueryWithRolesAndBinMetadata() {
      // Here the GTML references carry the dd1# prefix; x is MSRP, y is Origin and the colour
      // response is the Invoice weight.
      SASReport report = promote(report("<RelationalDataItem name='bi1' base='pi1'/><RelationalDataItem name='bi2' base='pi3'/>"
         + "<RelationalDataItem name='bi3' base='pi2'/><RelationalDataItem name='bi4' base='pi1' aggregation='min'/>" + dd("dd1", "heatmap"),
         "<LayoutOverlay><HeatMapParm x='dd1#bi1' y='dd1#bi2' colorResponse='dd1#bi3'/></LayoutOverlay>"),
         "dd1", query("HeatMapQueryDto", "'x':" + axis("MSRP", "Measure") + ",'y':" + axis("Origin", "Category")
         + ",'weight':" + bean(Q + "ParameterDto", "'aggregation':'Sum','variable':" + variable("Invoice"))),
         "'MSRP':'bi1','Origin':'bi2','Invoice':'bi3'");

      DataDefinition dd = primary(report, "procedural");
      assertEquals("heatMap", dd.getProceduralQuery().getType());
      // binCount=10 is the binCount that axis writes into each heat map axis bean.
      assertEquals("aggregatedMeasure=bi3 binCount=10", arguments(dd));
      assertEquals("primary variableOutputInfo", dd.getResultDefinitions().getResultDefinitionList().stream()
         .map(ResultDefinition::getPurpose).collect(Collectors.joining(" ")));
      // four output info items and the measure axis' bounds; the min item goes
      assertEquals(6, items(report, "SyntheticDataItem").split(",").length);
      assertEquals("RelationalDataItem bi1,RelationalDataItem bi2,RelationalDataItem bi3", items(report, "RelationalDataItem"));
      // The x and y items bi1 and bi2 are the axis roles, and the weight item bi3 the colour role.
      GTMLProcessor gtml = graph(report, "heatMap", "binCount=10 axisItemRoleVarNames=bi1,bi2 colorRoleVarName=bi3");
      assertEquals("[dd1#bi1, dd1#bi2]", gtml.getElementValues("StatGraph//HeatMapParm/Roles/Role[@purpose='inputVariable']").toString());
      // The bin metadata name joins both axis items: "binMeta" + bi1 + "-" + bi2.
      assertEquals(4, gtml.getElements("StatGraph/Meta/BinMetadata[@name='binMetabi1-bi2']/Value").size());
      assertTransforms(report, "R11HeatMapQueryDtoUpdateListener");
   }

   @Test
   void boxPlotBecomesAHeatBoxQueryWithStatistics() {
      // Set before the first cache call of this test, which reads the field. JUnit Jupiter makes a
      // new instance per test method by default, so other tests keep WRAPPER.
      wrapper = "com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto";
      // All three child data definitions are box plots, but only dd1 gets a cache; bi3 has no base
      // and is tied to the stats name by the map.
      String pdd = "<RelationalDataItem name='bi1' base='pi1'/><RelationalDataItem name='bi2' base='pi3'/>"
         + "<RelationalDataItem name='bi3'/>" + dd("dd1", "boxplot") + dd("dd2", "boxplot") + dd("dd3", "boxplot");
      String query = query("BoxPlotQueryDto", "'returnOutliers':false,'parameters':[" + bean(Q + "ParameterDto", "'variable':"
         + variable("MSRP")) + "],'grouping':[" + bean(Q + "ParameterDto", "'variable':" + variable("Origin")) + "]");
      String names = "'MSRP':'bi1','Origin':'bi2','VAE####Stats':'bi3'";
      SASReport report = promote(report(pdd,
         "<LayoutOverlay><XAxisOpts tickValueFitPolicy='stagger'/><YAxisOpts gridDisplay='OFF'/><BoxPlotParm y='bi1'/></LayoutOverlay>"),
         "dd1", query, names);

      DataDefinition dd = primary(report, "procedural");
      assertEquals("heatBox", dd.getProceduralQuery().getType());
      // returnOutliers false becomes outliers=hide, and the grouping variable Origin (bi2) becomes
      // the category.
      assertEquals("outliers=hide category=bi2", arguments(dd));
      // a false argument value is written with its value, not left out as the attribute's default
      assertTrue(XML.getXMLAsString(dd).matches("(?s).*<Argument purpose=\"useGenericMeasureColumnLabels\">\\s*<BooleanValue value=\"false\"/>.*"));
      // The category item bi2 becomes the first sort item, ascending.
      assertEquals("bi2 ascending", dd.getProceduralQuery().getSortItems().getList().get(0).getReference() + " "
         + dd.getProceduralQuery().getSortItems().getList().get(0).getSortDirection());
      assertEquals("primary summaryStatistics", dd.getResultDefinitions().getResultDefinitionList().stream()
         .map(ResultDefinition::getPurpose).collect(Collectors.joining(" ")));
      assertEquals("RelationalDataItem bi1,RelationalDataItem bi2", items(report, "RelationalDataItem"));
      // The simple class name matched here is SyntheticItems, not SyntheticDataItem as in the
      // other tests; two such entries are expected.
      assertEquals(2, items(report, "SyntheticItems").split(",").length);
      // stagger comes from XAxisOpts and the grid setting from YAxisOpts: vertical boxes read the
      // category axis from X and the measure axis from Y.
      GTMLProcessor gtml = graph(report, "heatBox", "axisTickValueFitPolicy=stagger showGridLines=false"
         + " boxDirection=vertical measureLayout=sharedAxis");
      // The category becomes the box plot's x, with the dd1# prefix.
      assertEquals("dd1#bi2", gtml.getAttr("StatGraph//BoxPlotParm/@x"));
      // 31 statistic values are expected under the measure dd1#bi1.
      assertEquals(31, gtml.getElements("StatGraph//BoxPlotParm/Statistics/Measure[@ref='dd1#bi1']/Value").size());
      // The category item becomes the graph's only source interaction variable.
      assertEquals("[bi2]", graph(report).getSourceInteractionVariablesList().toString());
      assertTransforms(report, "R11BoxPlotQueryDtoUpdateListener");

      // horizontal boxes take the category axis (fit policy) from Y and the measure axis (grid) from
      // X; measures in a lattice have separate axes
      caches = null;
      // The same pdd, query and names run a second time; only the GTML differs, with a lattice
      // cell and horizontal boxes.
      report = promote(report(pdd, "<LayoutLattice><Cell><LayoutOverlay><XAxisOpts gridDisplay='OFF' tickValueFitPolicy='x'/>"
         + "<YAxisOpts><DiscreteOpts tickValueFitPolicy='rotate'/></YAxisOpts><BoxPlotParm boxDirection='horizontal' y='bi1'/>"
         + "</LayoutOverlay></Cell></LayoutLattice>"), "dd1", query, names);
      // rotate comes from the Y axis discrete options and the grid setting from X. The lattice
      // gives separateAxes instead of sharedAxis.
      graph(report, "heatBox", "axisTickValueFitPolicy=rotate showGridLines=false boxDirection=horizontal measureLayout=separateAxes");
   }

   @Test
   void rawDataAndRegressionBecomeAScatterWithRegression() {
      // One x/y pair, MSRP against Invoice, shared by the regression query.
      String pair = bean(Q + "XYPairDto", "'x':" + bean(Q + "ParameterDto", "'variable':" + variable("MSRP")) + ",'y':"
         + bean(Q + "ParameterDto", "'variable':" + variable("Invoice")));
      // the regression cache comes first, but promotePQIReport runs it after the raw data one it rests on
      cache("dd2", query("RegressionQueryDto", "'type':'LINEAR','pairs':[" + pair + "]"), "'MSRP':'bi3','Invoice':'bi4'");
      // The raw data cache for dd1 maps MSRP and Invoice to bi1 and bi2; the regression cache
      // above maps them to bi3 and bi4.
      cache("dd1", query("RawDataQueryDto", "'parameters':[" + bean(Q + "ParameterDto", "'variable':" + variable("MSRP")) + ","
         + bean(Q + "ParameterDto", "'variable':" + variable("Invoice")) + "]"), "'MSRP':'bi1','Invoice':'bi2'");
      // Both caches go in through promoteAll; promote would add a third entry through cache.
      SASReport report = promoteAll(report("<RelationalDataItem name='bi1' base='pi1'/><RelationalDataItem name='bi2' base='pi2'/>"
         + "<RelationalDataItem name='bi3'/><RelationalDataItem name='bi4'/>" + dd("dd1", "rawdata") + dd("dd2", "correlationregression"),
         "<LayoutOverlay><ScatterPlot x='bi1' y='bi2'/><RegressionPlot x='dd2#bi3' y='dd2#bi4'/></LayoutOverlay>"), caches);

      // the raw data listener leaves the axes of the scatter for the regression listener
      assertEquals("bi1,bi2", PQIConversionHelper.getAxisRefs(report, "pdd1"));
      // dd1's data definition becomes a relational query whose first axis holds the scatter items
      // bi1 and bi2.
      DataDefinition scatter = primary(report, "relational");
      assertEquals("[bi1, bi2]", scatter.getRelationalQuery(0).getAxis(0).getBusinessItemList().stream()
         .map(item -> item.getReference()).collect(Collectors.toList()).toString());
      // The regression is pdd1's second child data definition.
      DataDefinition regression = pdd(report).getDataDefinitionList().get(1);
      assertEquals("regression", regression.getProceduralQuery().getType());
      assertEquals("polynomial=linear", arguments(regression));
      // Its result definitions print as "dd2 primary" for the one named dd2, then analysis.
      assertEquals("dd2 primary,analysis", regression.getResultDefinitions().getResultDefinitionList().stream()
         .map(r -> (r.getName().equals("dd2") ? "dd2 " : "") + r.getPurpose()).collect(Collectors.joining(",")));
      assertEquals("RelationalDataItem bi1,RelationalDataItem bi2", items(report, "RelationalDataItem"));
      // A LINEAR regression type shows up as fitline=linear and as the polynomial argument above.
      GTMLProcessor gtml = graph(report, "scatter", "fitline=linear fitlineTransparency=0");
      // The regression plot, which read dd2#bi3 and dd2#bi4, now points at the scatter's items
      // under dd2.
      assertEquals("dd2#bi1 dd2#bi2", gtml.getAttr("StatGraph//RegressionPlot/@x") + " " + gtml.getAttr("StatGraph//RegressionPlot/@y"));
      assertTransforms(report, "R11RegressionQueryDtoUpdateListener");
   }

   @Test
   void forecastBecomesAForecastQueryWithDynVarsAndTables() {
      // bi3, bi4 and bi5 have no base; their labels and the name map tie them to the upper and
      // lower confidence and baseline columns of MSRP.
      SASReport report = promote(report("<RelationalDataItem name='bi1' base='pi5'/><RelationalDataItem name='bi2' base='pi1'/>"
         + "<RelationalDataItem name='bi3' label='MSRP (Upper Confidence Interval)'/><RelationalDataItem name='bi4' label='MSRP (Lower Confidence Interval)'/>"
         + "<RelationalDataItem name='bi5' label='MSRP (BaseLine)'/>" + dd("dd1", "forecast"),
         "<LayoutOverlay><SeriesPlot x='bi1' y='bi2'/></LayoutOverlay>"),
         "dd1", query("ForecastQueryDto", "'forecastTimeSeriesColName':'Date','horizon':6,'confidenceInterval':0.9,"
         + "'indepVarNames':[],'indepWhatIfVarNames':[],'gsIndepVars':[],'depVarNames':[" + bean(Q + "ForecastVarInfoDto", "'varName':'MSRP'") + "]"),
         "'Date':'bi1','MSRP':'bi2','ConfHi_MSRP':'bi3','ConfLo_MSRP':'bi4','Baseline_MSRP':'bi5'");

      DataDefinition dd = primary(report, "procedural");
      assertEquals("forecast", dd.getProceduralQuery().getType());
      // timeSeries is the Date item bi1; confidenceInterval and horizon are the query's 0.9 and 6.
      assertEquals("forecastMode=basic timeSeries=bi1 confidenceInterval=0.9 horizon=6", arguments(dd));
      GTMLProcessor gtml = graph(report, "forecast", "timeSeriesBinOption=formatBin measureAxisLayout=sharedAxis timeSeriesFixedBinCardinality=300");
      // The TIME dynamic variable defaults to the time series item in dot form.
      assertEquals("[dd1.bi1]", gtml.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='TIME']/DefaultValues/Value").toString());
      // The reference line points at some generated dd#bi name; the message shows the value
      // actually found.
      assertTrue(gtml.getAttr("StatGraph//ReferenceLine/@x").matches("dd\\d+#bi\\d+"), gtml.getAttr("StatGraph//ReferenceLine/@x"));
      // the 8.1 to 8.2 forecast step gives the graph its tables of the forecast and its output info
      List<String> visuals = report.getVisualElements().getVisualElementList().stream().map(ReportElement::getName)
         .collect(Collectors.toList());
      // ve1 plus the two tables the forecast step adds make three visual elements.
      assertEquals(3, visuals.size());
      // The tables come after ve1 and are listed in the same order as the graph's supplemental
      // visuals.
      assertEquals(visuals.subList(1, 3), graph(report).getSupplementalVisualList());
      assertTransforms(report, "R11ForecastQueryDtoUpdateListener");
   }

   @Test
   void forecastOfTwoMeasuresGetsConfidenceItemsForEach() {
      // Two dependent measures, MSRP as bi2 and Invoice as bi6, with no confidence items supplied.
      SASReport report = promote(report("<RelationalDataItem name='bi1' base='pi5'/><RelationalDataItem name='bi2' base='pi1'/>"
         + "<RelationalDataItem name='bi6' base='pi2'/>" + dd("dd1", "forecast"),
         "<LayoutOverlay><SeriesPlot x='bi1' y='bi2'/></LayoutOverlay>"),
         "dd1", query("ForecastQueryDto", "'forecastTimeSeriesColName':'Date','horizon':6,'indepVarNames':[],'indepWhatIfVarNames':[],"
         + "'gsIndepVars':[],'depVarNames':[" + bean(Q + "ForecastVarInfoDto", "'varName':'MSRP'") + ","
         + bean(Q + "ForecastVarInfoDto", "'varName':'Invoice'") + "]"),
         "'Date':'bi1','MSRP':'bi2','Invoice':'bi6'");

      // each measure's generated confidence ids have their synthetic items
      String items = XML.getXMLAsString(pdd(report).getBusinessItems());
      // Each match is one upperConfidence or lowerConfidence argument of the procedural query;
      // group 1 is the purpose and group 3 the referenced item name.
      Matcher confidence = Pattern.compile("purpose=\"((upper|lower)Confidence)\">\\s*<ReferenceValue value=\"(\\w+)\"")
         .matcher(XML.getXMLAsString(primary(report, "procedural").getProceduralQuery()));
      int count = 0;
      // Every referenced confidence name must appear among pdd1's business items as an Item
      // carrying that purpose.
      for (; confidence.find(); count++) {
         assertTrue(items.contains("<Item name=\"" + confidence.group(3) + "\" purpose=\"" + confidence.group(1) + "\"/>"), items);
      }
      // Two measures times upper and lower confidence give four.
      assertEquals(4, count);
   }

   // ------------------------------------------------------------------ helpers

   /** A 7.4 report (see the class comment); pdd is the content of pdd1, gtml that of ve1's StatGraph. */
   private static SASReport report(String pdd, String gtml) {
      // Single quotes are used throughout and turned into double quotes before parsing. ds2
      // repeats the columns renamed pi1 to pi5, so pdd items refer to pi names, and dd9 on ds3 is
      // the map provider definition. The two replaceFirst calls wrap the items before the first
      // child data definition: "<A/><DataDefinition…" becomes
      // "<BusinessItems><A/></BusinessItems><DataDefinition…". With no child, the closing tag goes
      // at the end.
      String xml = "<SASReport xmlns='http://www.ralnoro.com/sasreportmodel/bird-3.2.6' nextUniqueNameIndex='50'><DataSources>"
         + "<DataSource name='ds1' type='relational'><InMemoryResource resourceName='CARS'/><BusinessItemFolder>" + COLUMNS
         + "<SourcePredefinedDataItem name='di9' label='Frequency' calculation='totalCount'/></BusinessItemFolder></DataSource>"
         + "<DataSource name='ds2' type='pluggable'><InMemoryResource resourceName='CARS'/><BusinessItemFolder>"
         + COLUMNS.replace("name='di", "name='pi") + "</BusinessItemFolder></DataSource>"
         + "<DataSource name='ds3' type='mapprovider'><EsriMapProvider service='World_Street_Map'/></DataSource></DataSources>"
         + "<DataDefinitions><DataDefinition name='dd9' dataSourceReference='ds3'/>"
         + "<ParentDataDefinition name='pdd1' dataSourceReference='ds2'>" + pdd.replaceFirst("(<DataDefinition|$)", "</BusinessItems>$1")
            .replaceFirst("^", "<BusinessItems>") + "<PluggableQuery resource='section'/></ParentDataDefinition></DataDefinitions>"
         + "<VisualElements><Graph name='ve1' data='pdd1' geomapDataNameList='dd9'><StatGraph>" + gtml + "</StatGraph></Graph></VisualElements>"
         + "<MediaSchemes><MediaScheme name='ms1'><Stylesheet/></MediaScheme></MediaSchemes><Properties/></SASReport>";
      // The quote swap means no attribute value in the XML can hold a literal apostrophe.
      SASReport report = (SASReport) XML.readReportFromString(xml.replace('\'', '"'));
      // The XML is the failure message, so a parse failure shows the document that was read.
      assertNotNull(report, xml);
      return report;
   }

   /** A pluggable data definition of pdd1 on the given resource. */
   private static String dd(String name, String resource) {
      // Child definitions are pluggable and name their query kind in the resource attribute; the
      // caches refer to them by the name given here.
      return "<DataDefinition name='" + name + "' type='pluggable'><PluggableQuery resource='" + resource + "'/></DataDefinition>";
   }

   /** A query bean ["com.ralnoro.va.data.dto.query.<kind>", {"class": …, body}] in quote-free JSON ('' for "). */
   private static String query(String kind, String body) {
      // Puts the Q package before kind.
      return bean(Q + kind, body);
   }

   private static String bean(String type, String body) {
      // Gives a two-element array of type and object, the object repeating the type as "class".
      // bean("X", "'a':1") yields ['X',{'class':'X','a':1}]. An empty body leaves only the class
      // entry and no dangling comma.
      return "['" + type + "',{'class':'" + type + "'" + (body.isEmpty() ? "" : "," + body) + "}]";
   }

   private static String variable(String alias) {
      // The alias also serves as the label; alias is what the cache's name map keys on.
      return bean(Q + "VariableDto", "'alias':'" + alias + "','label':'" + alias + "'");
   }

   /** Puts the cache vae-context,&lt;dd&gt;| (the query in a bird query wrapper) next to the others. */
   private static String axis(String alias, String role) {
      // A heat map axis bean with binCount 10. The role is added by putting "'role':'<role>'," in
      // front of the variable's label key.
      return bean(Q + "HeatMapAxisDto", "'binCount':10,'variable':" + variable(alias).replace("'label'", "'role':'" + role + "','label'"));
   }

   /**
    * Creates the map on first use, so a test that sets caches to null starts over. A second call
    * with the same dd replaces that entry.
    */
   private Map<String, byte[]> cache(String dd, String queryJson, String names) {
      if (caches == null) {
         caches = new LinkedHashMap<>();
      }
      // The wrapper holds version 7.4, the ids of the data definition and of ds2, the name map
      // from query column aliases to pdd1 item names, and the query itself.
      String json = bean(wrapper, "'versionNumber':'7.4','dataDefinitionBirdId':'" + dd + "','dataSourceBirdId':'ds2',"
         + "'birdNameMap':['java.util.HashMap',{" + names + "}],'query':" + queryJson);
      // The JSON is stored with double quotes as UTF-8 bytes under the key built from the data
      // definition name.
      caches.put("vae-context," + dd + "|", json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
      return caches;
   }

   /** Runs promotePQIReport over the report with one query cache; checks each cache came back converted. */
   private SASReport promote(SASReport report, String dd, String queryJson, String names) {
      // Adds this test's cache to any the test added before and converts them all at once.
      return promoteAll(report, cache(dd, queryJson, names));
   }

   private SASReport promoteAll(SASReport report, Map<String, byte[]> in) {
      Map<String, String> kinds = new LinkedHashMap<>();
      // Records each cache's wrapper type and query type tag before conversion, as "wrapper
      // query"; promotePQIReport then replaces the bytes in the same map.
      in.forEach((key, json) -> kinds.put(key, json(json).at("/0").asText() + " " + json(json).at("/1/query/0").asText()));
      V74toR11ReportQueryUpdater updater = new V74toR11ReportQueryUpdater(new ConversionHelper());
      // Called on the same report that is then promoted.
      updater.initBirdIdGenerator(report);

      // The updater is also passed as an argument of its own call; the call must report success.
      assertTrue(updater.promotePQIReport(report, in, updater, "7.4", "8.2"));

      // Any message raised during conversion fails the test and is printed.
      assertEquals(MessageHolder.OK, MessageHolder.getStatus(), MessageHolder.getAllInternalMessages().toString());
      kinds.forEach((key, kind) -> {
         JsonNode out = json(in.get(key));
         // After conversion the wrapper type must be unchanged, and the query's "class" must match
         // the type tag it had before.
         assertEquals(kind, out.at("/0").asText() + " " + out.at("/1/query/1/class").asText());
      });
      // Serialising and reparsing makes the assertions run on the report as written to XML, such
      // as the written false BooleanValue.
      return (SASReport) XML.readReportFromString(XML.getXMLAsString(report));
   }

   private static JsonNode json(byte[] bytes) {
      try {
         // Each call parses anew, so promoteAll reads the bytes present in the map at that moment.
         return new ObjectMapper().readTree(bytes);
      } catch (Exception e) {
         // Parse failures become assertion failures carrying the cause.
         throw new AssertionError(e);
      }
   }

   private static ParentDataDefinition pdd(SASReport report) {
      // Index 1 because dd9 precedes pdd1 in DataDefinitions.
      return (ParentDataDefinition) report.getDataDefinitions().getDataDefinitionList().get(1);
   }

   /** pdd1's data definition holding the primary result definition dd1, after checking its type. */
   private static DataDefinition primary(SASReport report, String type) {
      ParentDataDefinition pdd = pdd(report);
      // After promotion, pdd1 must point at the live source ds1 and no longer carry the pluggable
      // query.
      assertEquals("ds1", pdd.getDataSourceReference());
      assertNull(pdd.getPluggableQuery());
      // Searches every child data definition for a result definition named dd1; that one must be
      // primary and of the given type.
      for (DataDefinition dd : pdd.getDataDefinitionList()) {
         for (ResultDefinition result : dd.getResultDefinitions().getResultDefinitionList()) {
            if (result.getName().equals("dd1")) {
               assertEquals("primary", result.getPurpose());
               assertEquals(type, dd.getType());
               return dd;
            }
         }
      }
      // Reached when no child has a result named dd1.
      throw new AssertionError("no data definition with the result dd1");
   }

   /** The procedural query's top-level single arguments as purpose=value. */
   private static String arguments(DataDefinition dd) {
      List<String> out = new ArrayList<>();
      // Only direct Argument children are printed, in list order; any other kind of child is
      // skipped.
      for (ArgumentsChildInterface child : dd.getProceduralQuery().getArguments().getArgumentList()) {
         if (child instanceof Argument) {
            Argument argument = (Argument) child;
            // PQIConversionHelperTest.value renders the argument's value, such as bi4, 12 or
            // dataBinEdges.
            out.add(argument.getPurpose() + "=" + PQIConversionHelperTest.value(argument));
         }
      }
      return String.join(" ", out);
   }

   /** pdd1's business items of the given class as "Class name", joined by commas. */
   private static String items(SASReport report, String simpleClassName) {
      ParentDataDefinition pdd = pdd(report);
      // Matches on the exact simple class name and yields for example "RelationalDataItem
      // bi1,RelationalDataItem bi2". With no match it gives "", and split(",") then has length 1.
      return pdd.getBusinessItems().getBusinessItemsContentList().stream()
         .filter(item -> item.getClass().getSimpleName().equals(simpleClassName))
         .map(item -> simpleClassName + " " + ((ReportElement) item).getName()).collect(Collectors.joining(","));
   }

   private static Graph graph(SASReport report) {
      // ve1 is the report's first visual element; in the forecast test the added tables follow it.
      return (Graph) report.getVisualElements().getVisualElementList().get(0);
   }

   /** Checks ve1's graph type, editor properties and result definitions; gives its GTML. */
   private static GTMLProcessor graph(SASReport report, String graphType, String editorProperties) {
      Graph graph = graph(report);
      assertEquals(graphType, graph.getGraphType());
      // Properties with a null value are left out; the rest are joined as key=value in list order.
      assertEquals(editorProperties, graph.getEditorProperties().getList().stream().filter(p -> p.getValue() != null)
         .map(p -> p.getPropertyKey() + "=" + p.getValue()).collect(Collectors.joining(" ")));
      // The graph must list dd1 among its result definitions and have no primary data.
      assertTrue(graph.getResultDefinitionList().contains("dd1"), graph.getResultDefinitionList().toString());
      assertNull(graph.getPrimaryData());
      // The GTML must hold a Meta element, which the dynamic variable and bin metadata paths rest
      // on.
      assertNotNull(new GTMLProcessor(graph, null).getElement("StatGraph/Meta"));
      return new GTMLProcessor(graph, null);
   }

   private static void assertTransforms(SASReport report, String listener) {
      // Collects the source of every transform in the version history.
      List<String> sources = new ArrayList<>();
      for (VersionTransform transform : report.getVersionHistory().getTransformList()) {
         sources.add(transform.getSource());
      }
      // Passes only when both the wrapper listener and the query kind's listener were recorded;
      // the message lists all sources.
      assertTrue(sources.contains("R11BirdQueryWrapperDtoUpdateListener") && sources.contains(listener), sources.toString());
   }
}
