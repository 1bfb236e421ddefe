/*
 * Checks GaugeConverter.convertAllGauges on a 3.2.6 report holding one KPI over a parent data
 * definition. The test asserts three results: the child's relational query becomes
 * multidimensional with maxVisuals moved to the result definition; the KPI loses its wildcard
 * condition and gets a KPIChart; and a new Table is appended as the graph's supplemental visual.
 * xml() normalizes serialized elements so expected text can be written on a few lines and compared
 * as strings.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.xml.XML;

import org.junit.jupiter.api.Test;

class GaugeConverterTest {

   /**
    * Collapses each whitespace run to one space, then drops a space beside < or >, so indentation
    * and line breaks in expected text blocks vanish while spaces between attributes stay.
    */
   private static String xml(ReportElement element) {
      return XML.getXMLAsString(element).replaceAll("\\s+", " ").replaceAll(" ?([<>]) ?", "$1");
   }

   @Test
   void kpiGetsMultidimensionalQueryTableKpiChartAndMaxRows() {
      // nextUniqueNameIndex is 10, and the table the converter adds is expected under the name
      // ve10. The query puts bi1, bi2 and bi3 on one column axis and sorts by bi3; KPIParm has an
      // empty display and thermometer options.
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.2.6" nextUniqueNameIndex="10">
         <DataDefinitions><ParentDataDefinition name="pdd">
            <BusinessItems><RelationalDataItem name="bi1"/><RelationalDataItem name="bi2"/><RelationalDataItem name="bi3"/></BusinessItems>
            <DataDefinition name="dd1"><RelationalQuery>
               <Axes><Axis type="column"><RelationalDataItem ref="bi1"/><RelationalDataItem ref="bi2"/><RelationalDataItem ref="bi3"/>
               </Axis></Axes><SortItems><SortItem reference="bi3" sortDirection="ascending"/></SortItems></RelationalQuery>
               <ResultDefinitions><ResultDefinition name="r1" purpose="primary"/></ResultDefinitions></DataDefinition>
         </ParentDataDefinition></DataDefinitions>
         <VisualElements><KPI name="ve1" data="pdd" resultDefinitionList="r1" maxVisuals="8"><Conditions>
            <VisualElementCondition reference="c1"><ConditionParameters><ConditionParameter parameter="*"/></ConditionParameters>
            </VisualElementCondition><VisualElementCondition reference="c2"><ConditionParameters>
            <ConditionParameter parameter="bi1"/></ConditionParameters></VisualElementCondition></Conditions>
            <Graph name="ve2"><StatGraph><Meta><DynVars><DynVar name="TIP" type="column"/></DynVars></Meta><LayoutGrid><LayoutRegion>
               <KPIParm display="" type="THERMOMETER"><ThermometerOpts fill="red"/></KPIParm></LayoutRegion></LayoutGrid></StatGraph>
            </Graph></KPI></VisualElements></SASReport>""");

      // Converts in place; the assertions below read the same report object.
      new GaugeConverter(report).convertAllGauges();

      // the sort item's item goes on the column axis, the others on the row axis; maxVisuals moves to maxRows
      assertEquals(xml(XML.readReportFromString("""
         <DataDefinition name="dd1"><MultidimensionalQuery><Axes><Axis type="column"><RelationalDataItem ref="bi3"/></Axis>
            <Axis type="row"><RelationalDataItem ref="bi1"/><RelationalDataItem ref="bi2"/></Axis></Axes>
            <SortItems as="columnSortItems"><SortItem reference="bi3" sortDirection="ascending"/></SortItems></MultidimensionalQuery>
            <ResultDefinitions><ResultDefinition name="r1" purpose="primary" maxRows="8"/></ResultDefinitions></DataDefinition>""")),
            xml(report.getDataDefinitions().getDataDefinitionList().get(0).getChildren().get(0)));
      // the "*" condition is dropped, KPIParm becomes a KPIChart keeping its options, a table becomes the supplemental visual
      assertEquals("<KPI name=\"ve1\" data=\"pdd\" resultDefinitionList=\"r1\"><Conditions><VisualElementCondition reference=\"c2\">"
            + "<ConditionParameters><ConditionParameter parameter=\"bi1\"/></ConditionParameters></VisualElementCondition></Conditions>"
            + "<Graph name=\"ve2\" supplementalVisualList=\"ve10\"><StatGraph><Meta><DynVars><DynVar name=\"TIP\" type=\"any\"/>"
            + "</DynVars></Meta><LayoutGrid><LayoutRegion><KPIChart _stmt=\"kpichart\" bounds=\"RANGES\" display=\"NONE\""
            + " extractScale=\"true\" name=\"KPIChart\" target=\"TARGET\" tip=\"TIP\" tipListPolicy=\"replace\" type=\"THERMOMETER\""
            + " value=\"RESPONSE\"><ThermometerOpts fill=\"red\"/></KPIChart></LayoutRegion></LayoutGrid></StatGraph></Graph></KPI>",
            xml(report.getVisualElements().getVisualElementList().get(0)));
      // The added table is second in the visual list, shares the KPI's data and result definition,
      // and has one column per query item in the original axis order bi1, bi2, bi3, unaffected by
      // the axis split above.
      assertEquals("<Table name=\"ve10\" data=\"pdd\" resultDefinitionList=\"r1\"><Columns><Column variable=\"bi1\"/>"
            + "<Column variable=\"bi2\"/><Column variable=\"bi3\"/></Columns></Table>",
            xml(report.getVisualElements().getVisualElementList().get(1)));
   }
}
