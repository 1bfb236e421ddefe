package com.ralnoro.bicommon.update.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.layout.ContainedElement;
import com.ralnoro.bireport.models.layout.Length;
import com.ralnoro.bireport.models.text.Text;
import com.ralnoro.bireport.models.util.ReportXmlUtil;
import com.ralnoro.bireport.models.util.ValidationResult;
import com.ralnoro.bireport.models.version.ApplicationReleaseVersion;
import com.ralnoro.bireport.models.version.ReportVersionSummary;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.bireport.models.xml.XMLParseEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading and writing report XML with the model binder, its version and its validation. */
class ReportXmlTest {

   private static final String GTML = "<StatGraph name=\"g1\" border=\"false\">\n"
      + "      <Meta><DynVars><DynVar name=\"TIP\" type=\"character\"><DefaultValues><Value>bi1</Value></DefaultValues></DynVar></DynVars></Meta>\n"
      + "      <LayoutRegion><BarChartParm category=\"bi1\" response=\"bi2\"/></LayoutRegion>\n"
      + "      <!-- kept --> a &amp; b <![CDATA[x < y]]>\n"
      + "    </StatGraph>";

   private static final String TEXT = "<Paragraph><DynamicSpan metadataSource=\"interactiveFilters\" format=\"F\"/> &lt; 5</Paragraph>";

   private static String report(String birdVersion, String body) {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
         + "<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-" + birdVersion + "\" label=\"Sales &amp; Co\" nextUniqueNameIndex=\"12\">\n"
         + body + "</SASReport>\n";
   }

   private static final String BODY = "  <DataSources>\n"
      + "    <DataSource name=\"ds1\" type=\"relational\"/>\n"
      + "    <DataSource name=\"ds2\" type=\"pluggable\"/>\n"
      + "  </DataSources>\n"
      + "  <DataDefinitions>\n"
      + "    <DataDefinition name=\"dd1\" dataSourceReference=\"ds1\"/>\n"
      + "  </DataDefinitions>\n"
      + "  <VisualElements>\n"
      + "    <Graph name=\"ve1\" data=\"dd1\" graphType=\"bar\" supplementalVisualList=\"ve2 ve3\">\n"
      + "    " + GTML + "\n"
      + "    </Graph>\n"
      + "    <Text name=\"ve4\" data=\"dd1\">" + TEXT + "</Text>\n"
      + "  </VisualElements>\n";


   private static SASReport read(String xml) {
      XMLParseEnvironment env = new XMLParseEnvironment(XMLParseEnvironment.Phase.initialLoad);
      env.setDesiredVersion(ApplicationReleaseVersion.V82);
      return (SASReport) XML.readReportFromString(xml, env, ApplicationReleaseVersion.V82);
   }

   private static ValidationResult validate(String xml) {
      return ReportXmlUtil.validateXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   void roundTripKeepsElementsAttributesReferencesAndGtml() {
      SASReport report = read(report("3.2.6", BODY));
      assertNotNull(report);
      assertEquals("Sales & Co", report.getLabel());
      assertEquals(12L, report.getNextUniqueNameIndex());
      List<DataSource> sources = report.getDataSources().getDataSourceList();
      assertEquals(2, sources.size());
      assertEquals("pluggable", sources.get(1).getType());
      assertSame(report.getDataSources(), sources.get(0).getParent());
      assertSame(report, sources.get(0).getSASReport());
      DataDefinition dd = report.getDataDefinitions().getDataDefinitionList().get(0);
      assertSame(sources.get(0), dd.getDataSourceObject());
      Graph graph = (Graph) report.getVisualElements().getVisualElementList().get(0);
      assertSame(dd, graph.getDataObject());
      assertEquals(List.of("ve2", "ve3"), graph.getSupplementalVisualList());
      assertEquals(GTML, graph.getStatGraph().getStatGraphXML());
      Text text = (Text) report.getVisualElements().getVisualElementList().get(1);
      assertEquals(TEXT, text.getContent());

      // a renamed referenced element is written under its new name
      sources.get(0).setName("ds9");
      VersionHistoryUtils.addTransform(report, "3.2.6", "4.1.0", "", "renamed ds1", "test");
      String written = XML.getXMLAsString(report, null);
      assertTrue(written.contains("<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-4.1.0\""), written);
      assertTrue(written.contains("dataSourceReference=\"ds9\""), written);

      SASReport again = read(written);
      DataDefinition dd2 = again.getDataDefinitions().getDataDefinitionList().get(0);
      assertEquals("ds9", dd2.getDataSourceObject().getName());
      assertSame(again.getDataSources().getDataSourceList().get(0), dd2.getDataSourceObject());
      Graph graph2 = (Graph) again.getVisualElements().getVisualElementList().get(0);
      assertEquals(GTML, graph2.getStatGraph().getStatGraphXML());
      assertEquals(List.of("ve2", "ve3"), graph2.getSupplementalVisualList());
      assertEquals(TEXT, ((Text) again.getVisualElements().getVisualElementList().get(1)).getContent());
      assertTrue(XML.getXMLAsString(text).contains("<DynamicSpan metadataSource=\"interactiveFilters\""));
      assertEquals("renamed ds1", again.getVersionHistory().getTransformList().get(0).getAfter());
      assertEquals(written, XML.getXMLAsString(again, null));

      // a single element is written and read on its own
      ReportElement copy = XML.readReportFromString(XML.getXMLAsString(dd2));
      assertEquals("dd1", copy.getName());
      assertEquals("ds9", ((DataDefinition) copy).getDataSourceReference());
   }

   @Test
   void sameTypedChildrenListedItemsAndValueTypesSurviveARoundTripAndACopy() throws Exception {
      SASReport report = read(report("4.1.0", BODY));
      DataDefinition dd = report.getDataDefinitions().getDataDefinitionList().get(0);
      BusinessItems items = new BusinessItems();
      QueryDataItem item = new QueryDataItem();
      item.setName("bi1");
      items.add(item);
      dd.setBusinessItems(items);
      MultidimensionalQuery query = new MultidimensionalQuery();
      Axis axis = new Axis();
      axis.add(item);
      query.setAxes(new Axes());
      query.getAxes().add(axis);
      query.setColumnSortItems(sortItems("bi1"));
      query.setRowSortItems(sortItems("bi2"));
      dd.add(query);
      String written = XML.getXMLAsString(report, null);
      assertEquals(ValidationResult.LEVEL.SCHEMA_VALID, validate(written).getLevel(), written);

      DataDefinition dd2 = read(written).getDataDefinitions().getDataDefinitionList().get(0);
      MultidimensionalQuery query2 = dd2.getMultidimensionalQuery(0);
      assertNull(query2.getSortItems());
      assertEquals("bi2", query2.getRowSortItems().get(0).getReference());
      assertEquals("bi1", query2.getColumnSortItems().get(0).getReference());
      Object item2 = dd2.getBusinessItems().getBusinessItemsContentList().get(0);
      assertSame(item2, query2.getAxes().getAxisList().get(0).getBusinessItemList().get(0));
      assertSame(dd2.getBusinessItems(), ((ReportElement) item2).getParent());
      assertEquals(written, XML.getXMLAsString(dd2.getSASReport(), null));
      DataDefinition copy = (DataDefinition) dd2.deepCopy(null);
      assertSame(copy.getBusinessItems().getBusinessItemsContentList().get(0),
         copy.getMultidimensionalQuery(0).getAxes().getAxisList().get(0).getBusinessItemList().get(0));

      ContainedElement element = new ContainedElement();
      element.setWidth(Length.valueOf("2.5in"));
      assertEquals(element.getWidth(), ((ContainedElement) XML.readReportFromString(XML.getXMLAsString(element))).getWidth());
      assertEquals(element.getWidth(), ((ContainedElement) element.deepCopy(null)).getWidth());
   }

   private static SortItems sortItems(String reference) {
      SortItems sortItems = new SortItems();
      SortItem sortItem = new SortItem();
      sortItem.setReference(reference);
      sortItems.add(sortItem);
      return sortItems;
   }

   @Test
   void versionSummaryFollowsTheNamespace() {
      ReportVersionSummary v82 = summary(report("4.1.0", ""));
      assertTrue(v82.isUpToDate());
      assertFalse(v82.isOld75());
      ReportVersionSummary v75 = summary(report("3.4.1", ""));
      assertFalse(v75.isUpToDate());
      assertTrue(v75.isOld75());
      ReportVersionSummary v74 = summary(report("3.2.6", BODY));
      assertFalse(v74.isUpToDate());
      assertFalse(v74.isOld75());
      assertNull(summary("this is not report XML"));
      assertNull(summary("<Report xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-4.1.0\"/>"));
      assertEquals("7.4", ApplicationReleaseVersion.lookupRelease("http://www.ralnoro.com/sasreportmodel/bird-3.2.6").toString());
      assertSame(ApplicationReleaseVersion.INVALID, ApplicationReleaseVersion.lookupRelease("http://www.ralnoro.com/sasreportmodel/bird-9.9.9"));
      assertNull(ApplicationReleaseVersion.lookupRelease("http://example.com/other"));
   }

   private static ReportVersionSummary summary(String xml) {
      return ReportXmlUtil.getInstance().getReportVersionSummary(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   void validateXmlReportsHowFarTheDocumentGot() {
      String written = XML.getXMLAsString(read(report("3.2.6", BODY)), null);
      ValidationResult clean = validate(written);
      assertEquals(ValidationResult.LEVEL.SCHEMA_VALID, clean.getLevel(), clean.getMessages().toString());
      assertTrue(clean.getMessages().isEmpty());

      ValidationResult unknown = validate(written.replace("<DataDefinitions>", "<DataDefinitions><Gadget size=\"2\"/>"));
      assertEquals(ValidationResult.LEVEL.NAMESPACE_VALID, unknown.getLevel());
      assertEquals(1, unknown.getMessages().size());
      assertTrue(unknown.getMessages().get(0).getMessage().contains("<Gadget>"), unknown.getMessages().get(0).getMessage());

      ValidationResult broken = validate("<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-4.1.0\"><DataSources></SASReport>");
      assertEquals(ValidationResult.LEVEL.NOT_WELL_FORMED, broken.getLevel());
      assertFalse(broken.getMessages().isEmpty());
      assertNull(XML.readReportFromString("<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-4.1.0\"><DataSources></SASReport>"));
   }
}
