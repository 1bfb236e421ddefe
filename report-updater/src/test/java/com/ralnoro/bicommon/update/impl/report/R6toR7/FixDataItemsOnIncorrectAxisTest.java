/*
 * Checks that fixDataItemsOnIncorrectAxis, moving from 6.4 to 7.1, makes the query axes of an
 * Explorer-created report follow its crosstab's axes. Reports from other applications are left
 * alone and get no version history. The read helper builds the same bird-3.0.0 report for a given
 * createdApplicationName. fixAndListAxes runs the fix and flattens the query axes to a string.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.util.UsageVersion;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FixDataItemsOnIncorrectAxisTest {

   /** The query's axes after the fix, e.g. "row:a column:b,c". */
   private static String fixAndListAxes(SASReport report) {
      FixDataItemsOnIncorrectAxis.fixDataItemsOnIncorrectAxis(report, new UsageVersion(6, 4), new UsageVersion(7, 1));
      // dd1 is the only definition, with one multidimensional query, so index 0 reaches both.
      List<Axis> axes = report.getDataDefinitions().getDataDefinitionList().get(0).getMultidimensionalQuery(0).getAxes().getAxisList();
      // Keeps the axis order and the item order within each axis. Before the fix this report
      // yields "row:a column:b,c,d".
      return axes.stream().map(a -> a.getType() + ":" + a.getBusinessItemList().stream().map(BusinessItem::getName)
            .collect(Collectors.joining(","))).collect(Collectors.joining(" "));
   }

   private static SASReport read(String application) {
      // In the query, c sits on the column axis. The crosstab puts it on the row axis with a, and
      // b and d on the column axis.
      return (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.0.0" createdApplicationName="%s">
         <DataDefinitions><DataDefinition name="dd1">
            <BusinessItems><MultidimensionalDataItem name="a"/><MultidimensionalDataItem name="b"/>
               <MultidimensionalDataItem name="c"/><MultidimensionalDataItem name="d"/></BusinessItems>
            <MultidimensionalQuery><Axes>
               <Axis type="row"><MultidimensionalDataItem ref="a"/></Axis>
               <Axis type="column"><MultidimensionalDataItem ref="b"/><MultidimensionalDataItem ref="c"/>
                  <MultidimensionalDataItem ref="d"/></Axis>
            </Axes></MultidimensionalQuery>
         </DataDefinition></DataDefinitions>
         <VisualElements><Crosstab name="ct1" data="dd1"><Axes>
            <Axis type="row"><Hierarchy variable="a"/><Hierarchy variable="c"/></Axis>
            <Axis type="column"><Hierarchy variable="b"/><Hierarchy variable="d"/></Axis>
         </Axes></Crosstab></VisualElements></SASReport>""".formatted(application));
   }

   @Test
   void explorerCrosstabRowItemsMoveToTheQueryRowAxisOtherApplicationsAreLeftAlone() {
      SASReport report = read("Visual Analytics Explorer 5.2");
      // c moves from the query's column axis to the end of its row axis. b and d keep their order.
      assertEquals("row:a,c column:b,d", fixAndListAxes(report));
      // One transform is recorded for the moved item.
      assertEquals(1, report.getVersionHistory().getTransformList().size());

      SASReport other = read("Visual Analytics Designer 6.1");
      // For Designer 6.1, the listing must equal the listing before the fix.
      assertEquals("row:a column:b,c,d", fixAndListAxes(other));
      // With nothing changed, no version history is created.
      assertNull(other.getVersionHistory());
   }
}
