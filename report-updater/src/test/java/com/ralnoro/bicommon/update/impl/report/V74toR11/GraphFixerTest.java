package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bicommon.update.impl.report.UberReportConverter;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.version.util.UberReportWrapper;
import com.ralnoro.bireport.models.xml.XML;

import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The graph fix-ups of UberReportConverter (GraphFixer and its processors, the scatter query fix). */
class GraphFixerTest {

   private static final String TIP = "StatGraph/Meta/DynVars/DynVar[@name='TIP']/DefaultValues/Value";
   /** bi1 (the bar's category) is sorted descending; bi4 (its lattice row) has no sort item. */
   private static final String PDD1 = section("1", "bi1 bi2 bi3 bi4", "<MultidimensionalQuery><Axes><Axis type='column'>"
      + "<RelationalDataItem ref='bi1'/><RelationalDataItem ref='bi4'/></Axis><Axis type='row'><RelationalDataItem ref='bi2'/></Axis></Axes>"
      + "<SortItems as='columnSortItems'><SortItem reference='bi1' sortDirection='descending'/></SortItems></MultidimensionalQuery>");

   private static String report(String dds, String visuals, String mediaScheme) {
      return "<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-3.2.6\" label='Old' nextUniqueNameIndex='40'>"
         + "<DataSources><DataSource name='ds1' type='relational'><InMemoryResource resourceName='CARS'/><BusinessItemFolder>"
         + "<DataItem name='di1' label='A' externalReference='A' dataType='double'/></BusinessItemFolder></DataSource>"
         + "</DataSources><DataDefinitions>" + dds + "</DataDefinitions><VisualElements>" + visuals + "</VisualElements>"
         + "<PromptDefinitions/><View><Section name='vi2'><Body name='vi3'/></Section></View><MediaSchemes><MediaScheme name='ms1'>"
         + mediaScheme + "</MediaScheme></MediaSchemes><MediaTargets/><Properties/></SASReport>";
   }

   /** Section pddN over ds1: the items, data definition ddN with the query and result definition rN. */
   private static String section(String n, String items, String query) {
      return "<ParentDataDefinition name='pdd" + n + "' dataSourceReference='ds1'><BusinessItems>"
         + items.replaceAll("(\\w+) ?", "<RelationalDataItem name='$1' base='di1'/>") + "</BusinessItems><DataDefinition name='dd" + n
         + "' type='multidimensional' dataSourceReference='ds1'>" + query + "<ResultDefinitions><ResultDefinition name='r" + n
         + "' purpose='primary'/></ResultDefinitions></DataDefinition></ParentDataDefinition>";
   }

   private static String graph(String name, String n, String attrs, String gtml) {
      return "<Graph name='" + name + "' data='pdd" + n + "' resultDefinitionList='r" + n + "'" + attrs + ">"
         + "<StatGraph>" + gtml + "</StatGraph></Graph>";
   }

   /** Meta/DynVars from "NAME=value …". */
   private static String dynVars(String values) {
      return "<Meta><DynVars>" + values.replaceAll("(\\w+)=(\\S+) ?", "<DynVar name='$1'><DefaultValues><Value>$2</Value></DefaultValues></DynVar>")
         + "</DynVars></Meta>";
   }

   private static GTMLProcessor gtml(SASReport report, String name) {
      return new GTMLProcessor((Graph) report.getVisualElements().getVisualElementList().stream()
         .filter(e -> name.equals(e.getName())).findFirst().orElseThrow(), null);
   }

   private static String text(GTMLProcessor processor) {
      return processor.getGraph().getStatGraph().getStatGraphXML().replace('"', '\'');
   }

   private static String xml(SASReport report) {
      return XML.getXMLAsString(report).replaceAll(">\\s+<", "><").replace('"', '\'').trim();
   }

   @Test
   void converterFixesBarHeatMapScatterAndScatterQuery() {
      String xml = report(PDD1 + section("2", "bi5 bi6 bi7", "<MultidimensionalQuery detail='true'><Axes><Axis type='column'>"
            + "<RelationalDataItem ref='bi7'/></Axis><Axis type='row'><RelationalDataItem ref='bi5'/><RelationalDataItem ref='bi6'/></Axis>"
            + "</Axes></MultidimensionalQuery>"),
         graph("ve1", "1", "", "<LayoutOverlay><BarChartParm category='r1.bi1' group='r1.bi3'><ResponseVars><Value>r1.bi2</Value>"
            + "</ResponseVars></BarChartParm><XAxisOpts label='Origin'/></LayoutOverlay><RowVars><Value>r1.bi4</Value></RowVars>")
         + graph("ve2", "1", " graphType='heatMap'", "<LayoutOverlay><HeatmapParm x='r1.bi1' colorResponse='r1.bi2'"
            + " colorResponseAttrVar='ramp' tip=''/><XAxisOpts/><YAxisOpts/></LayoutOverlay><RangeAttrMap/>")
         + graph("ve3", "2", "", dynVars("X=r2.bi5 Y=r2.bi6 GROUP=r2.bi7")
            + "<LayoutOverlay><ScatterPlot x='X' y='Y' group='GROUP' markerSize='5'/></LayoutOverlay>"),
         "<BaseStylesheetResource file='SAS_Report_Dove.css'/>");

      UberReportWrapper wrapper = UberReportConverter.convertWithReportCaches(xml, "Old", new LinkedHashMap<>(), "marine");

      assertEquals("ok", wrapper.getStatus(), () -> wrapper.getErrMsgs() + " " + wrapper.getReportXML());
      SASReport report = (SASReport) XML.readReportFromString(wrapper.getReportXML());
      assertEquals("light", report.getMediaScheme(0).getBaseStylesheetResource().getTheme());

      // bar: dyn vars from the plot, the overlay becomes a data matrix, the lattice row sorts as the
      // query (which gets an ascending item), the X axis as the category's sort item
      assertEquals("<LayoutDataMatrix columnVars='COLUMN' includeMissingClass='true' rowVars='ROW' rowVarsSortOrder='ASCENDING_UNFORMATTED'>"
         + "<LayoutPrototypeOverlay2D><BarChartParm category='CATEGORY' group='GROUP' groupDisplay='CLUSTER' responseVars='RESPONSE' tip='TIP'/>"
         + "<XAxisOpts><DiscreteOpts sortOrder='DESCENDING_UNFORMATTED'/></XAxisOpts><YAxisOpts><DiscreteOpts sortOrder='DATA'/></YAxisOpts>"
         + "</LayoutPrototypeOverlay2D></LayoutDataMatrix>", text(gtml(report, "ve1")).replaceAll("(?s).*</Meta>|<RowVars>.*", ""));
      assertEquals("<SortItem reference='bi4' sortDirection='ascending'/>",
         xml(report).replaceAll("(?s).*<SortItems as='rowSortItems'>(.*?)</SortItems>.*", "$1"));

      // heat map: two color ramp, no attribute variable; a lattice whose axes take the axis options
      assertEquals("<StatGraph><LayoutLattice><Cell><LayoutOverlay><HeatmapParm colorModel='TwoColorRamp' colorResponse='r1.bi2' x='r1.bi1'/>"
         + "</LayoutOverlay></Cell><RowAxes><RowAxis/></RowAxes><ColumnAxes><ColumnAxis/></ColumnAxes></LayoutLattice>"
         + "<LayoutGlobalLegend><AutoLegend/></LayoutGlobalLegend></StatGraph>", text(gtml(report, "ve2")));

      // scatter: dyn vars become attributes and roles, markers go, legend ascending; the query gets
      // the group's row sort item, then becomes one detail relational query
      assertEquals("<LayoutPrototypeOverlay2D wallDisplay='NONE'><ScatterPlot auxiliary='Role1 Role2 Role3' group='r2#bi7' tip='x y group'"
         + " tipListPolicy='APPEND' x='r2#bi5' y='r2#bi6'><Roles><Role>r2#bi5</Role><Role>r2#bi6</Role><Role>r2#bi7</Role></Roles>"
         + "<DataNameMap>pdd2</DataNameMap></ScatterPlot><AutoLegend sortOrder='ASCENDING'/>",
         text(gtml(report, "ve3")).replaceAll(".*(<LayoutP.*</ScatterPlot>).*(<AutoLegend.*?>).*", "$1$2"));
      assertEquals("<DataDefinition name='dd2' type='relational' dataSourceReference='ds1'><RelationalQuery detail='true'><Axes><Axis>"
         + "<RelationalDataItem ref='bi7'/><RelationalDataItem ref='bi5'/><RelationalDataItem ref='bi6'/></Axis></Axes><SortItems>"
         + "<SortItem reference='bi7' sortDirection='ascending'/></SortItems></RelationalQuery>",
         xml(report).replaceAll("(?s).*(<DataDefinition name='dd2'.*?</RelationalQuery>).*", "$1"));
   }

   @Test
   void existingDynVarsHeatBoxAndWordCloud() {
      SASReport report = (SASReport) XML.readReportFromString(report(PDD1,
         graph("ve1", "1", " geomapDataNameList='pdd1'", dynVars("GROUP=r1.bi1 SIZE=r1.bi2 KEY_FRAME=r1.bi4")
            + "<LayoutOverlay><BubblePlot x='lat' y='long'/></LayoutOverlay>")
         + graph("ve2", "1", "", dynVars("CATEGORY=r1.bi1 RESPONSE=r1.bi2 TIP=r1.bi3") + "<LayoutOverlay><PieChartParm/></LayoutOverlay>")
         + graph("ve3", "1", " graphType='heatBox'", "<LayoutOverlay><BoxPlotParm x='r1.bi1'/><XAxisOpts><LinearOpts/>"
            + "<DiscreteOpts><TickValues/></DiscreteOpts></XAxisOpts></LayoutOverlay>")
         + graph("ve4", "1", "", dynVars("RESPONSE1=r1.bi2") + "<LayoutOverlay><WordCloud maxTerms='25'/></LayoutOverlay>")
         + graph("ve5", "1", "", dynVars("MY_MEASURE=r1.bi2") + "<LayoutOverlay><BarChartParm/></LayoutOverlay>")
         + graph("ve6", "1", "", "<LayoutDataMatrix><LayoutPrototypeOverlay2D><BarChartParm/><BarChartParm/>"
            + "</LayoutPrototypeOverlay2D></LayoutDataMatrix>"),
         "<Stylesheet>#ve3 .BoxMean { color: red; } #ve3 .Outlier { color: blue; } #ve3 .Title { color: green; }</Stylesheet>"));

      GraphFixer.fixupAllGraphs(report);

      // geo bubble: group and key frame become roles and tips, the key frame drives the animation
      assertEquals("<BubblePlot animationID='r1#bi1' auxiliary='ROLE1 ROLE1' dataTransparency='0' size='r1#bi2'"
         + " tip='animationID size Role1 Role2' tipListPolicy='APPEND' x='lat' y='long'><Roles><Role>r1#bi1</Role><Role>r1#bi4</Role>"
         + "</Roles></BubblePlot></LayoutOverlay><Animation keyFrame='r1#bi4' keyFramesPerSecond='1' playDirectionForward='true'"
         + " repeatEnabled='false'/>", text(gtml(report, "ve1")).replaceAll(".*(<Bub.*'false'/>).*", "$1"));
      // pie: the bound roles lead the tips, and a HIDDEN dyn var is added
      assertEquals("[r1.bi1, r1.bi2, r1.bi3, ]", gtml(report, "ve2").getElementValues(TIP + "|//DynVar[@name='HIDDEN']").toString());
      // heat box: discrete axes without tick values, a continuous legend, its box styles dropped
      assertEquals("<StatGraph><LayoutOverlay><BoxPlotParm x='r1.bi1'/><XAxisOpts type='DISCRETE'><DiscreteOpts/></XAxisOpts>"
         + "</LayoutOverlay><LayoutGlobalLegend><AutoLegend legendType='CONTINUOUS'/></LayoutGlobalLegend></StatGraph>", text(gtml(report, "ve3")));
      assertEquals("[#ve3 .Title]", report.getMediaScheme(0).getStylesheet().getStyleNames().toString());
      // word cloud: the term limit moves to the result definition
      assertEquals("<WordCloud colorModel='TwoColorAltRamp'/>", text(gtml(report, "ve4")).replaceAll(".*(<Word.*?>).*", "$1"));
      assertTrue(xml(report).contains("<ResultDefinition name='r1' purpose='primary' maxRows='25'/>"));
      // a numbered standard dyn var (RESPONSE1) is not custom, so ve4 stays a word cloud; a dyn var of
      // another name makes a bar custom; two bars in the data matrix make a dual axis bar
      assertEquals("wordCloud custom dualAxisBar", report.getVisualElements().getVisualElementList().subList(3, 6).stream()
         .map(e -> ((Graph) e).getGraphType()).collect(Collectors.joining(" ")));
   }
}
