package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;

import java.util.HashMap;
import java.util.Map;

public class HeatMapProcessor {

	private ReportLogger logger = new ReportLogger(getClass().getName());
	
	private GTMLProcessor processor;
	
	public HeatMapProcessor(GTMLProcessor processor) {
	   this.processor = processor;
    }

	/**
	 * Adds the heat map editor properties, then reshapes the GTML into a lattice layout.
	 */
	public void fixupHeatMapGraph() {
	   Graph graph = processor.getGraph();
	   
	   // Add a showBorders editor property to the graph
      Map<String, String> editorPropsMap = new HashMap<String, String>();
      editorPropsMap.put("showBorders", "false");
      
      // Set the fitlineTransparency to 0 for the fit line in a heat map
      editorPropsMap.put("fitlineTransparency", "0");
      PQIConversionHelper.addEditorPropsToGraph(graph, editorPropsMap);      
      
      // move the layout overlay into a new lattice element, then fix up the heat map parm attributes
      processor.wrapLayoutOverlayInLayoutLattice();
      processor.fixupHeatmapParmAttributes();

      // YAxisOpts become the row axes
	   processor.changeHeatMapYAxisOptsToRowAxes();
      
      // XAxisOpts become the column axes
	   processor.changeHeatMapXAxisOptsToColumnAxes();
	}

}
