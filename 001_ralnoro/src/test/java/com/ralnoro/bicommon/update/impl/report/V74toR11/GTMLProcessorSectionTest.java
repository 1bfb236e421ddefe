package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;

import org.junit.jupiter.api.Test;

/**
 * The GTMLProcessor rules of the pluggable query sections that the listener tests
 * (V74toR11ReportQueryUpdaterTest) meet in one layout only: the other box directions and measure
 * layouts, and a forecast GTML that already has its reference line.
 */
class GTMLProcessorSectionTest {

   private static GTMLProcessor processor(String gtml) {
      StatGraph statGraph = new StatGraph();
      statGraph.setStatGraphXML("<StatGraph>" + gtml + "</StatGraph>");
      Graph graph = new Graph();
      graph.setStatGraph(statGraph);
      return new GTMLProcessor(graph, EnumSectionType.HEATBOX);
   }

   @Test
   void horizontalBoxesReadTheirCategoryFromYAndTheirMeasureFromX() {
      GTMLProcessor processor = processor("<LayoutLattice><Cell><LayoutOverlay><XAxisOpts gridDisplay='OFF' tickValueFitPolicy='x'/>"
         + "<YAxisOpts><DiscreteOpts tickValueFitPolicy='rotate'/></YAxisOpts><BoxPlotParm boxDirection='horizontal'/>"
         + "</LayoutOverlay></Cell></LayoutLattice>");

      assertEquals("horizontal", processor.findBoxPlotBoxDirection());
      assertEquals("rotate", processor.findBoxPlotTickValueFitPolicy());
      assertFalse(processor.findBoxPlotShowGridLines());
      assertEquals("separateAxes", processor.findMeasureLayout());
      assertEquals("x", processor.findXAxisTickValueFitPolicy());
   }

   @Test
   void aGraphWithoutLayoutHasNoMeasureLayoutButTheDefaultAxisLayout() {
      GTMLProcessor processor = processor("<BoxPlotParm/>");

      assertEquals(null, processor.findMeasureLayout());
      assertEquals("sharedAxis", processor.getMeasureAxisLayout());
      assertEquals(null, processor.findBoxPlotTickValueFitPolicy());
   }

   @Test
   void existingForecastReferenceLinesAreMovedNotAdded() {
      GTMLProcessor processor = processor("<LayoutOverlay><SeriesPlot/><ReferenceLine x='old'/></LayoutOverlay>");

      processor.analyzeForecastGTML("dd2#bi7");

      assertEquals(1, processor.getElements("StatGraph//ReferenceLine").size());
      assertEquals("dd2#bi7", processor.getAttr("StatGraph//ReferenceLine/@x"));
   }
}
