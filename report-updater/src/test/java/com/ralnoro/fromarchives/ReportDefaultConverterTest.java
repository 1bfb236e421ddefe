/*
 * Tests two version steps of ReportDefaultConverter on small reports parsed from XML of a chosen
 * bird schema version. convert_64to71 is expected to rebin a sparkline's category item that uses a
 * fixed bin cardinality. convert_71to72 is expected to move a crosstab title's style class into a
 * TitleStyle rule and put the first measure sort item at the front of the row sorts. Both calls
 * return true here and get null as their last argument.
 */
package com.ralnoro.fromarchives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.MeasureSortItem;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.xml.XML;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** ReportDefaultConverter's own steps, on reports read from XML. */
class ReportDefaultConverterTest {

   /**
    * This wraps the body in a SASReport root whose namespace ends with the given bird version, so
    * each test parses XML of the model version its converter step starts from.
    */
   private static SASReport read(String bird, String body) {
      return (SASReport) XML.readReportFromString(
         "<SASReport xmlns=\"http://www.ralnoro.com/sasreportmodel/bird-" + bird + "\">" + body + "</SASReport>");
   }

   @Test
   void from64To71ASparklineWithFixedCardinalityBinsByCalendar() throws Exception {
      // Business item bi1 bins by fixedBinCardinality with 12 bins and is the category of a
      // SparkLine in table ve1.
      SASReport report = read("3.0.0", "<DataDefinitions><DataDefinition name=\"dd1\"><BusinessItems>"
         + "<RelationalDataItem name=\"bi1\" base=\"di1\" binOption=\"fixedBinCardinality\" fixedBinCardinality=\"12\"/>"
         + "</BusinessItems></DataDefinition></DataDefinitions>"
         + "<VisualElements><Table name=\"ve1\" data=\"dd1\"><Columns><Column variable=\"bi2\"><Cell><CellVisuals>"
         + "<SparkLine category=\"bi1\"/></CellVisuals></Cell></Column></Columns></Table></VisualElements>");
      // The item is fetched before conversion, so the assertions show that this same object was
      // changed in place.
      RelationalDataItem item = (RelationalDataItem) report.getDataDefinitions().getDataDefinitionList().get(0)
         .getBusinessItems().getBusinessItemsContentList().get(0);

      assertTrue(new ReportDefaultConverter().convert_64to71("6.4", report, null));

      // After the step, bi1 bins by calendar, the fixed cardinality 12 is cleared to 0, and the
      // minimum and maximum cardinality become 20 and 40.
      assertEquals("calendar", item.getBinOption());
      assertEquals(0, item.getFixedBinCardinality());
      assertEquals(20, item.getMinCardinality());
      assertEquals(40, item.getMaxCardinality());
   }

   @Test
   void from71To72TheTitleStyleMovesAndTheFirstMeasureSortComesFirst() throws Exception {
      // The crosstab title uses style class Big, and the media scheme's stylesheet has a #ve1 .Big
      // rule with colour #ff0000.
      SASReport report = read("3.1.0", "<DataDefinitions><DataDefinition name=\"dd1\"><MultidimensionalQuery/></DataDefinition></DataDefinitions>"
         + "<VisualElements><Crosstab name=\"ve1\" data=\"dd1\"><Title styleClass=\"Big\"/></Crosstab></VisualElements>"
         + "<MediaSchemes><MediaScheme name=\"ms1\"><Stylesheet>#ve1 .Big { color: #ff0000; }</Stylesheet></MediaScheme></MediaSchemes>");
      VisualElement crosstab = report.getVisualElements().getVisualElementList().get(0);
      // row sort items [s1, s2, s3 (measure), s4 (measure)]
      SortItems rowSorts = new SortItems();
      for (String name : List.of("s1", "s2", "s3", "s4")) {
         // Names that sort before s3 (s1 and s2) become plain SortItems, while s3 and s4 become
         // MeasureSortItems.
         SortItem sort = name.compareTo("s3") < 0 ? new SortItem() : new MeasureSortItem();
         sort.setName(name);
         rowSorts.add(sort);
      }
      // The row sorts are set after parsing, directly on the first multidimensional query of dd1.
      report.getDataDefinitions().getDataDefinitionList().get(0).getMultidimensionalQuery(0).setRowSortItems(rowSorts);
      Stylesheet stylesheet = report.getMediaSchemes().getMediaSchemeList().get(0).getStylesheet();

      assertTrue(new ReportDefaultConverter().convert_71to72("7.1", report, null));

      // The title loses its class, and the Big rule is replaced by a #ve1 .TitleStyle rule with
      // the same colour.
      assertNull(crosstab.getTitle().getStyleClass());
      assertNull(stylesheet.getStyle("#ve1 .Big"));
      assertEquals("#ff0000", stylesheet.getStyle("#ve1 .TitleStyle").getProperty("color"));
      List<SortItem> sorts = rowSorts.getSortItemList();
      // Only the first measure item, s3, moves to the front. s4 stays after s1 and s2, and the
      // moved entry is still the MeasureSortItem object.
      assertEquals(List.of("s3", "s1", "s2", "s4"), sorts.stream().map(SortItem::getName).collect(Collectors.toList()));
      assertSame(MeasureSortItem.class, sorts.get(0).getClass());
   }
}
