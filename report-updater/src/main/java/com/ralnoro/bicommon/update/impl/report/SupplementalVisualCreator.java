package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.impl.report.V74toR11.BirdIdGenerator;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.table.Column;
import com.ralnoro.bireport.models.table.Columns;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*************************************************************************/
/* Class to add supplemental visual objects (Tables) to the              */
/* SASReport object model. The creation of these supplemental visuals is */
/* done when updating legacy report files where similar supplemental     */
/* objects are automatically created as part of the graph/query.         */
/*************************************************************************/
public class SupplementalVisualCreator {
	
	protected static final ReportLogger logger = new ReportLogger(
			SupplementalVisualCreator.class.getName());
	
	private final static String GRAPH_TYPE_FORECAST = "forecast"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_HEATBOX = "heatBox"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_BAR = "bar"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_LIVE = "live"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_CORRELATION_MATRIX = "correlationMatrix"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_HISTOGRAM = "histogram"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_HEATMAP = "heatMap"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_SCATTER = "scatter"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_REGRESSION = "regression"; //$NON-NLS-1$
	private final static String GRAPH_TYPE_SCATTER_REGRESSION = "scatterRegression"; //$NON-NLS-1$

	public SupplementalVisualCreator(Graph graph) {
	}

	//Primary Method
	public static List<Table> addSupplementalVisuals(Graph graph) {
		// Returns null, not an empty list, when no parent data definition matches, no extractor
		// fits the graph type, or the extractor yields no map. Callers must check for null.
		List<Table> retval = null;
		TableBirdIdExtractor extractor = null;
		Map<String, List<String>> birdIdMap = null;
		SASReport report = graph.getSASReport();

		String parentDataDefBirdId = graph.getDataName();
		// The graph's data name must name a ParentDataDefinition. A definition with that name but
		// another type is ignored, and the first match wins.
		ParentDataDefinition parentDataDef = report.getDataDefinitions().getDataDefinitionList().stream().
				filter(dd -> dd.getName().equals(parentDataDefBirdId)).
				filter(dd -> (dd instanceof ParentDataDefinition)).
				map(dd -> (ParentDataDefinition) dd).findFirst().orElse(null);

		if (parentDataDef == null) {// Cannot create supplemental visuals in this case,
			// so just log a warning
			String msg = "unable to create supplemental visuals for graph \""+ //$NON-NLS-1$
					graph.getName() + "\""; //$NON-NLS-1$
			logger.debug(MessageHolder.getLogPrefix() + msg);
			// The warning is attached to the graph, and null is still returned.
			MessageHolder.warn(null, msg, graph);
		} else {
			extractor = getCorrectTableBirdIdExtractor(parentDataDef, graph);
			if (extractor != null) {
				birdIdMap = extractor.extractTableBirdIds();
				if (birdIdMap != null) {
					retval = createTables(birdIdMap, parentDataDef);
				}
			}
		}

		return retval;
	}

	//Creates tables and set Name (sequential value), dataDefinitionName (parent value),
	//  resultDefName (from the provided map), and Columns (array of String values from the provided map)
	private static List<Table> createTables(Map<String, 
			List<String>> birdIdMap, 
			ParentDataDefinition parentDataDef)
	{
		List<Table> retval = new ArrayList<Table>();
		BirdIdGenerator birdIdGen = new BirdIdGenerator(parentDataDef.getSASReport());

		// Each map key gives one table. Tables draw name indexes in key iteration order.
		for (String key : birdIdMap.keySet()) {
			Table table = new Table();

			List<String> dataNameList = new ArrayList<String>();
			dataNameList.add(parentDataDef.getName());
			table.setDataDefinitionNameList(dataNameList);

			// For example, a next index of 12 gives the name "ve12".
			table.setName("ve" + birdIdGen.getNextUniqueNameIndex()); //$NON-NLS-1$

			List<String> resultDefNameList = new ArrayList<String>();
			resultDefNameList.add(key);
			table.setResultDefinitionList(resultDefNameList);
			
			// A null column list for a key throws here. An empty list gives a table with no
			// columns.
			List<String> columnNames = birdIdMap.get(key);
			Columns columns = new Columns();
			for (String columnName : columnNames) {
				Column column = new Column();
				column.setVariable(columnName);
				column.setVisible(true);
				columns.add(column);
			}
			table.setColumns(columns);  
			
			retval.add(table);
		}

		return retval;
	}

	private static TableBirdIdExtractor getCorrectTableBirdIdExtractor(ParentDataDefinition parentDataDef, 
			Graph graph) {
		TableBirdIdExtractor extractor = null;
		String graphType = ""; //$NON-NLS-1$

		// Assumes the parent holds at least one child definition. An empty list throws
		// IndexOutOfBoundsException.
		ProceduralQuery procQuery = parentDataDef.getDataDefinitionList().get(0).
				getProceduralQuery();
		//Local Scatter Regression is differentiated from normal Scatter
		if(graph.getGraphType() != null && graph.getGraphType().equals(GRAPH_TYPE_SCATTER)){
			// Any child with a regression query marks the graph as scatterRegression. That type
			// is kept below, and the first child's query does not replace it.
			for(DataDefinition dataDef : parentDataDef.getDataDefinitionList()){
				if(dataDef.getProceduralQuery() != null && dataDef.getProceduralQuery().getType().
						equals(GRAPH_TYPE_REGRESSION)){
					graphType = GRAPH_TYPE_SCATTER_REGRESSION;
				}
			}
		}
		if (GRAPH_TYPE_SCATTER_REGRESSION.equals(graphType)) {
			// keep the scatter regression type
		} else if (procQuery != null) {
			graphType = procQuery.getType();
		} else if (!parentDataDef.getDataDefinitionList().get(0)
				.getMultidimensionalQueryList().isEmpty()) {
			// Unlike the switch below, this comparison ignores case.
			if ("bar".equalsIgnoreCase(graph.getGraphType())) { //$NON-NLS-1$
				graphType = GRAPH_TYPE_BAR;
			} else {
				graphType = GRAPH_TYPE_LIVE;
			}
		}

		// The procedural query type must not be null, because a switch on a null String throws. An
		// empty or unlisted type, such as plain scatter, yields no extractor, so no tables are
		// made.
		switch (graphType) {

		case GRAPH_TYPE_FORECAST:
			extractor = new ForecastTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_HEATBOX:
			extractor = new BoxplotTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_BAR:
			extractor = new BarChartTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_LIVE:
			extractor = new LiveTableBirdIdExtractor(parentDataDef, graph);
			break;		
		case GRAPH_TYPE_CORRELATION_MATRIX:
			extractor = new CorrelationMatrixTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_HEATMAP:
			extractor = new HeatMapTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_HISTOGRAM:
			extractor = new HistogramTableBirdIdExtractor(parentDataDef, graph);
			break;
		case GRAPH_TYPE_SCATTER_REGRESSION:
			extractor = new ScatterRegressionTableBirdIdExtractor(parentDataDef, graph);
			break;
		default:
			break;
		}

		return extractor;
	}

}
