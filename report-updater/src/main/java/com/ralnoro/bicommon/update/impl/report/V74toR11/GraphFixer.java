/*
 * Upgrades the graphs of a report by working out each graph's type from its GTML markup and then
 * applying type-specific edits to that markup, to editor properties, and to related queries,
 * result definitions and stylesheets. fixupAllGraphs walks the report's visual elements and calls
 * fixupGraph on each Graph. It then collects the supplemental tables from
 * addAdditionalVisualElements and appends them to the report after the walk. fixupGraph gets its
 * type from findGraphType, which stores a computed type on the graph so later calls read it back.
 * One GTMLProcessor is built per fixupGraph call and shared with the helper processors, so each
 * step sees the markup left by the steps before it.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.SupplementalVisualCreator;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Style;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.SortItem;
import com.ralnoro.bireport.models.data.live.SortItems;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles the graph updates
 */
public class GraphFixer {
   
    /**
     * Used only when a scatter graph's group refers to a ResultDefinition that no DataDefinition
     * contains.
     */
    private static final ReportLogger log = new ReportLogger(GraphFixer.class.getName());
    
    /**
     * Type identifiers that findGraphType returns and stores on the Graph; fixupGraph selects its
     * steps by comparing against them with equals.
     */
    public static final String GRAPHTYPE_BAR = "bar";
    public static final String GRAPHTYPE_BOXPLOT = "boxPlot";
    public static final String GRAPHTYPE_HEATBOX = "heatBox";
    public static final String GRAPHTYPE_BUBBLE = "bubble";
    public static final String GRAPHTYPE_BUTTERFLY = "butterfly";
    public static final String GRAPHTYPE_CORRELATION_MATRIX = "correlation";
    public static final String GRAPHTYPE_CUSTOM = "custom";
    public static final String GRAPHTYPE_DUAL_AXIS_BAR = "dualAxisBar";
    public static final String GRAPHTYPE_DUAL_AXIS_BAR_LINE = "dualAxisBarLine";
    public static final String GRAPHTYPE_DUAL_AXIS_LINE = "dualAxisLine";
    public static final String GRAPHTYPE_DUAL_AXIS_TIME_SERIES = "dualAxisTimeSeries";
    public static final String GRAPHTYPE_GEO = "geo";
    public static final String GRAPHTYPE_HEATMAP = "heatMap";
    public static final String GRAPHTYPE_LINE = "line";
    public static final String GRAPHTYPE_PIE = "pie";
    public static final String GRAPHTYPE_SCATTER = "scatter";
    public static final String GRAPHTYPE_TARGETED_BAR = "targetedBar";
    public static final String GRAPHTYPE_TIME_SERIES = "timeSeries";
    public static final String GRAPHTYPE_TREEMAP = "treeMap";
    public static final String GRAPHTYPE_WATERFALL = "waterfall";
    public static final String GRAPHTYPE_WORD_CLOUD = "wordCloud";

    /**
     * This method makes fixups for all graphs in the given report. It adds new visual elements if needed.
     * @param report the report to fix
     */
    public static void fixupAllGraphs(SASReport report) {
        // A report without a VisualElements container is left unchanged.
        VisualElements vizElements = report.getVisualElements();
        if (vizElements != null) {
            List<VisualElement> vizElementList = vizElements.getVisualElementList();
            // Supplemental tables are gathered here and appended only after the loop, so the loop
            // visits just the elements present at its start and never the new tables.
            List<Table> elementsToAdd = new ArrayList<Table>();
            for (VisualElement vizElement : vizElementList) {
                // Only Graph elements are upgraded; tables and other visual elements pass through
                // untouched.
                if (vizElement instanceof Graph) {
                    Graph graph = (Graph)vizElement;
                    // The graph is fixed before its supplemental visuals are created, so the
                    // creator works from the upgraded markup and properties.
                    GraphFixer.fixupGraph(graph);
                    List<Table> additionalVE = addAdditionalVisualElements(graph);
                    if (additionalVE != null) {
                        elementsToAdd.addAll(additionalVE);
                    }
                }
            }
            if (elementsToAdd != null) {
                for (Table table : elementsToAdd) {
                    // New tables go after all existing visual elements, in the order their graphs
                    // were visited.
                    vizElements.add(table);
                }
            }
        }
    }
    
    /**
     * This method applies the graph-type specific fixes to the properties and meta information
     * contained in the GTML XML stored in the given Graph object.
     * 
     * @param graph the graph to fix
     */
    public static void fixupGraph(Graph graph) {
        
        // May return null when the markup matches none of the known element names. In that case
        // every type-guarded block below is skipped, but processDynVars and removeAxisOptsLabels
        // still run because they have no type guard.
        String graphType = findGraphType(graph);
        
        // A single processor is used for all steps below, so the order of the blocks is the order
        // in which edits reach the markup.
        GTMLProcessor processor = new GTMLProcessor(graph, null);

        if (graphType != null && graphType.equals(GRAPHTYPE_SCATTER)) {
            processor.updateTipAttributesForScatter();
        }
        
        // The overlay layout is updated for these four types before dyn vars are processed, so
        // processDynVars sees the updated overlay.
        if (graphType != null && (graphType.equals(GRAPHTYPE_BAR) ||
                                  graphType.equals(GRAPHTYPE_LINE) ||
                                  graphType.equals(GRAPHTYPE_SCATTER) ||
                                  graphType.equals(GRAPHTYPE_BUBBLE))) {
            processor.updateLayoutOverlay();
        }

        // Runs for every graph, including graphs whose type could not be determined.
        DynVarProcessor.processDynVars(processor);
        
        // For line charts the measure axis layout is read after the series plot and data name map
        // fixes but before fixupLineChartGTML rewrites the markup, and it is stored as an editor
        // property.
        if (graphType != null && graphType.equals(GRAPHTYPE_LINE)) {
            processor.fixupSeriesPlotTags();
            processor.addDataNameMapToLineChart();
            Map<String, String> editorPropsMap = new HashMap<String, String>();
            editorPropsMap.put("measureAxisLayout", processor.getMeasureAxisLayout());
            PQIConversionHelper.addEditorPropsToGraph(processor.getGraph(), editorPropsMap);
            processor.fixupLineChartGTML();
        }
        
        // add a default legend unless the graph is a histogram, a targeted bar or already has one
        if (graphType != null && !processor.graphContainsString("<HistogramParm") && !graphType.equals(GRAPHTYPE_TARGETED_BAR) && !processor.graphContainsString("<LayoutGlobalLegend")) {
            // The heatBox legend update below runs only when this default legend was just created,
            // so heatBox graphs that already had a LayoutGlobalLegend keep it as it was.
            processor.createDefaultLayoutGlobalLegend();
            if (graphType.equals(GRAPHTYPE_HEATBOX)) {
                processor.updateHeatBoxAutoLegend();
            }
        }
        
        // Geo covers bubble or scatter plots with geomap data names and graphs with a
        // MapRegionLayer, as decided in findGraphType.
        if (graphType != null && graphType.equals(GRAPHTYPE_GEO)) {
            processor.addDefaultDataTransparencyToGeo();
        }
        
        // Bar charts get the same measureAxisLayout editor property as line charts. It is read
        // before fixupGroupDisplayForBarChart changes the markup.
        if (graphType != null && graphType.equals(GRAPHTYPE_BAR)) {
            Map<String, String> editorPropsMap = new HashMap<String, String>();
            editorPropsMap.put("measureAxisLayout", processor.getMeasureAxisLayout());
            PQIConversionHelper.addEditorPropsToGraph(processor.getGraph(), editorPropsMap);
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_BAR)) {
            processor.fixupGroupDisplayForBarChart();
        }

        // Has no type guard, so axis option labels are removed from every graph.
        processor.removeAxisOptsLabels();
        
        // For correlation matrices the tick values are dropped first, then the data tips are
        // rebuilt from the relationship argument of the procedural query.
        if (graphType != null && graphType.equals(GRAPHTYPE_CORRELATION_MATRIX)) {
            processor.removeDiscreteOptsTickValues();
            fixupCorrMatrixDataTips(graph, processor);
        }
        
        // Dot plots are typed custom by findGraphType, so isDotPlot is checked here separately to
        // give them the same marker cleanup as scatter and geo.
        if (graphType != null && (graphType.equals(GRAPHTYPE_SCATTER) || graphType.equals(GRAPHTYPE_GEO) || processor.isDotPlot())) {
            processor.removeMarkerAttrs();
        }
        
        // The cleanup runs only when the markup still contains a DiscreteAttrMap element at this
        // point and a type was found.
        if (graphType != null && processor.graphContainsString("<DiscreteAttrMap")) {
            processor.removeDiscreteAttrMap();
        }
        
        // Scatter steps: add a row sort on the group variable when the query has none, set
        // fitlineTransparency to "0", then add the live data name map and fix the wall display.
        if (graphType != null && graphType.equals(GRAPHTYPE_SCATTER)) {
            addScatterRowSortItemsIfNeeded(graph.getSASReport(), processor);
            Map<String, String> editorPropsMap = new HashMap<String, String>();
            editorPropsMap.put("fitlineTransparency", "0");
            PQIConversionHelper.addEditorPropsToGraph(processor.getGraph(), editorPropsMap);
            processor.addLiveScatterDataNameMap();
            processor.fixupScatterWallDisplay();
        }
        
        // Sort order fixups apply only to these ten types. Targeted bar, butterfly, dual-axis time
        // series and the other types are not passed to SortOrderProcessor.
        if (graphType != null && (graphType.equals(GRAPHTYPE_BAR) || 
                                  graphType.equals(GRAPHTYPE_BOXPLOT) || 
                                  graphType.equals(GRAPHTYPE_BUBBLE) || 
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_BAR) || 
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_BAR_LINE) || 
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_LINE) || 
                                  graphType.equals(GRAPHTYPE_LINE) || 
                                  graphType.equals(GRAPHTYPE_PIE) ||
                                  graphType.equals(GRAPHTYPE_SCATTER) ||
                                  graphType.equals(GRAPHTYPE_TIME_SERIES))) {
            SortOrderProcessor sortOrderProcessor = new SortOrderProcessor(processor, graphType);
            sortOrderProcessor.fixupSortOrders();
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_HEATBOX)) {
            // heatBox-specific fixups go in here.
            processor.removeDiscreteOptsTickValues();
            // Runs after the tick values are removed; the matching box styles are then taken out
            // of the report's stylesheets.
            processor.updateAxisOpts();
            updateHeatBoxStyles(graph);
        }
                
        // Custom includes butterfly-free custom dyn var graphs and dot plots, as classified in
        // findGraphType.
        if (graphType != null && graphType.equals(GRAPHTYPE_CUSTOM)) {
            processor.removeCycleAttrsFromWaterfall();
        }
        
        // Color model fixups run before the heat map lattice conversion below, so for heat maps
        // the color model is fixed while the overlay is still unwrapped.
        if (graphType != null && (graphType.equals(GRAPHTYPE_BUBBLE) || graphType.equals(GRAPHTYPE_TREEMAP) || graphType.equals(GRAPHTYPE_WORD_CLOUD) || graphType.equals(GRAPHTYPE_GEO) || graphType.equals(GRAPHTYPE_HEATMAP) || graphType.equals(GRAPHTYPE_CORRELATION_MATRIX))) {
           ColorModelProcessor colorModelProcessor = new ColorModelProcessor(processor, graphType);
           colorModelProcessor.fixupColorModel();
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_HEATMAP)) {
           HeatMapProcessor heatMapProcessor = new HeatMapProcessor(processor);
           heatMapProcessor.fixupHeatMapGraph();
        }
        
        if (graphType != null && (graphType.equals(GRAPHTYPE_BUTTERFLY) ||
                                  graphType.equals(GRAPHTYPE_PIE) ||
                                  graphType.equals(GRAPHTYPE_TARGETED_BAR) ||
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_BAR) ||
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_BAR_LINE) ||
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_LINE) ||
                                  graphType.equals(GRAPHTYPE_DUAL_AXIS_TIME_SERIES) ||
                                  graphType.equals(GRAPHTYPE_WATERFALL))) {
           // Adds the hidden dyn var for these eight types only. Line, bar, scatter and the other
           // types do not receive it here.
           processor.addHiddenDynVar();
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_TREEMAP)) {
           processor.fixupTreeMapAttrs();
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_WORD_CLOUD)) {
           // use the ResultDefinition's MaxRows attribute to limit the number of terms
           setWordCloudMaxRows(graph, processor);
           // Runs after the MaxRows copy, so MaxTerms is read from the markup before
           // fixupWordCloudAttrs edits it.
           processor.fixupWordCloudAttrs();
        }
        
        if (graphType != null && graphType.equals(GRAPHTYPE_GEO)) {
           // Stored geo viewports are cleared before the geo map markup is rewritten.
           graph.setGeoViewports(null);
           processor.fixupGeoMapGTML();
        }
    }
    
    /*
     * Valid for WordCloud only.
     * Sets the <ResultDefinition MaxRows> attribute to the value of the WordCloud's MaxTerms attribute.
     */
    public static void setWordCloudMaxRows(Graph graph, GTMLProcessor processor) {
       // A null or empty MaxTerms leaves every ResultDefinition unchanged.
       String maxTerms = processor.getMaxTerms();        
       if (maxTerms != null && !maxTerms.isEmpty()) {
          List<String> resultDefBirdIds = graph.getResultDefinitionList();
          if (resultDefBirdIds != null && !resultDefBirdIds.isEmpty()) {
             // Only the graph's first result definition reference is used; any others keep their
             // MaxRows.
             String resultDefBirdId = resultDefBirdIds.get(0);
             // Collects every ResultDefinition in the report and matches the reference by element
             // name.
             List<ResultDefinition> resultDefs = ReportElementVisitorUtils.getTypedElements(graph.getSASReport(), ResultDefinition.class);
             if (resultDefs != null) {
                for (ResultDefinition resultDef : resultDefs) {
                   if (resultDefBirdId.equals(resultDef.getName())) {
                      // MaxTerms must be a decimal integer string; for example "50" gives MaxRows
                      // 50, and a non-numeric value throws NumberFormatException from the Long
                      // constructor.
                      resultDef.setMaxRows(new Long(maxTerms));
                      // Only the first ResultDefinition with a matching name is updated.
                      break;
                   }
                }               
             }
          }
       }
    }
    
    /*
     * Adds any additional visual elements that are needed by the graph.
     * @param graph the graph to add viz elements to
     * @return the list of tables that were created
     */
    public static List<Table> addAdditionalVisualElements(Graph graph) {
       // Returns null when the creator has nothing to add; that null is passed back unchanged to
       // the caller.
       List<Table> elementsToAdd = SupplementalVisualCreator.addSupplementalVisuals(graph);
       // The supplemental list is created even when no tables are made, so every processed graph
       // ends with a non-null list.
       List<String> supVizList = graph.getSupplementalVisualList();
       if (supVizList == null) {
          supVizList = new ArrayList<String>();
          graph.setSupplementalVisualList(supVizList);
       }
       if (elementsToAdd != null) {
          for (Table table : elementsToAdd) {
             // Associate the new viz element with the graph by adding it to the SupplementalVisualList.
             supVizList.add(table.getName());
          }
       }
       // The tables are only linked by name to the graph here. Adding them to the report is left
       // to the caller, as fixupAllGraphs does.
       return elementsToAdd;
    }
    
    /**
     * Find the GraphType for the given graph
     * 
     * @return the GraphType
     */
    public static String findGraphType(Graph graph) {
        
        String retval = null;
        
        // A type already on the graph is returned as is, without checking the markup again.
        String graphType = graph.getGraphType();
        
        if (graphType != null) {
            
            // the graphType is already defined
            retval = graphType;
            
        } else {
            
            // Calculate the graphType from the GTML and store it on the graph.
            
            GTMLProcessor processor = new GTMLProcessor(graph, null);
            
            // A custom dyn var name is checked first and overrides every element test below. For
            // example, a butterfly plot that also contains a BarChartParm is still typed
            // butterfly.
            if (processor.graphHasCustomDynVarName()) {
                
                if (processor.isButterflyPlot()) {
                    
                    retval = GRAPHTYPE_BUTTERFLY;
                    
                } else {
                    
                    retval = GRAPHTYPE_CUSTOM;
                    
                }
                
            } else if (processor.graphContainsString("<WordCloud")) {
                
                retval = GRAPHTYPE_WORD_CLOUD;
                
            } else if (processor.graphContainsString("<BoxPlotParm")) {
                
                retval = GRAPHTYPE_BOXPLOT;
                
            } else if (processor.graphContainsString("<BarChartParm")) {
                
                // The dual-axis bar test comes first. Two BarChartParm elements plus a LineChart
                // give dualAxisBar, not dualAxisBarLine, and a dual-axis bar with a TARGET
                // attribute is never typed targetedBar.
                if (isDualAxisBar(processor)) {
                    retval = GRAPHTYPE_DUAL_AXIS_BAR;
                } else if (isDualAxisBarLine(processor)) {
                    retval = GRAPHTYPE_DUAL_AXIS_BAR_LINE;
                } else if (isTargetedBar(processor)) {
                    retval = GRAPHTYPE_TARGETED_BAR;
                } else {
                    retval = GRAPHTYPE_BAR;
                }
                
            } else if (processor.graphContainsString("<LineChart")) {
                
                if (isDualAxisLine(processor)) {
                    retval = GRAPHTYPE_DUAL_AXIS_LINE;
                } else {
                    retval = GRAPHTYPE_LINE;
                }
                
            } else if (processor.graphContainsString("<SeriesPlot")) {
                
                // A SeriesPlot without a LineChart is also treated as a plain line chart.
                retval = GRAPHTYPE_LINE;
                
            } else if (processor.graphContainsString("<BubblePlot")) {
                
                // A bubble plot bound to geomap data names is a geo map; an empty or null name
                // list keeps it a bubble chart.
                List<String> geoDataNameList = graph.getGeomapDataNameList();
                if (geoDataNameList != null && !geoDataNameList.isEmpty()) {
                    retval = GRAPHTYPE_GEO;
                } else {
                    retval = GRAPHTYPE_BUBBLE;
                }
                
            } else if (processor.graphContainsString("<ScatterPlot")) {
                
                // For scatter plots, geomap data names take precedence over the dot plot test,
                // which takes precedence over plain scatter.
                List<String> geoDataNameList = graph.getGeomapDataNameList();
                if (geoDataNameList != null && !geoDataNameList.isEmpty()) {
                    retval = GRAPHTYPE_GEO;
                } else if (processor.isDotPlot()) {
                    // handle dot plot the same as custom types
                    retval = GRAPHTYPE_CUSTOM;
                } else {
                    retval = GRAPHTYPE_SCATTER;
                }
                
            } else if (processor.graphContainsString("<TreeMap")) {
                
                retval = GRAPHTYPE_TREEMAP;
                
            } else if (processor.graphContainsString("<WaterfallChart")) {
                
                retval = GRAPHTYPE_WATERFALL;
                
            } else if (processor.graphContainsString("<PieChartParm")) {
                
                retval = GRAPHTYPE_PIE;
                
            } else if (processor.graphContainsString("<TimeSeriesPlot")) {
                
                if (isDualAxisTimeSeries(processor)) {
                    retval = GRAPHTYPE_DUAL_AXIS_TIME_SERIES;
                } else {
                    retval = GRAPHTYPE_TIME_SERIES;
                }
                
            } else if (processor.graphContainsString("<MapRegionLayer")) {
                
                retval = GRAPHTYPE_GEO;
                
            } else if (processor.graphContainsString("<HeatMapParm")) {
            	
            	retval = GRAPHTYPE_HEATMAP;
            	
            }
            
            // An unrecognised graph keeps a null type on the Graph, so each later call repeats the
            // markup tests.
            if (retval != null) {
                graph.setGraphType(retval);
            }
            
        }
        
        return retval;
        
    }
    

    /**
     * Counts BarChartParm elements only directly under the LayoutPrototypeOverlay2D path. Two or
     * more give true; none, one or a null result give false.
     */
    private static boolean isDualAxisBar(GTMLProcessor processor) {
        boolean retval = false;
        
        // look for more than one BarChartParm
        List<String> barElements = processor.getElementValues("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/BarChartParm");
        if (barElements != null) {
            retval = barElements.size() > 1;
        }
        return retval;
    }


    /**
     * True only when both a BarChartParm and a LineChart are found under the same overlay path.
     */
    private static boolean isDualAxisBarLine(GTMLProcessor processor) {
        boolean retval = false;
        
        // look for both a BarChartParm and a LineChart 
        String barElement = processor.getElementValue("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/BarChartParm");
        String lineElement = processor.getElementValue("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/LineChart");
        if (barElement != null && lineElement != null) {
            retval = true;
        }
        return retval;
    }


    /**
     * The attribute must equal "TARGET" exactly, with case; a missing attribute or any other value
     * gives false.
     */
    private static boolean isTargetedBar(GTMLProcessor processor) {
        boolean retval = false;
        
        // check for a "target" attr with value of "TARGET" in the BarChartParm 
        String targetedAttr = processor.getAttr("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/BarChartParm/@target");
        if (targetedAttr != null) {
            retval = targetedAttr.equals("TARGET");
        }
        return retval;
    }


    /**
     * Same count rule as isDualAxisBar, applied to LineChart elements: two or more at the overlay
     * path give true.
     */
    private static boolean isDualAxisLine(GTMLProcessor processor) {
        boolean retval = false;
        
        // check for two or more LineChart elements
        List<String> lineElements = processor.getElementValues("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/LineChart");
        
        if (lineElements != null) {
            retval = lineElements.size() > 1;
        }
        return retval;
    }


    /**
     * Same count rule applied to TimeSeriesPlot elements at the overlay path.
     */
    private static boolean isDualAxisTimeSeries(GTMLProcessor processor) {
        boolean retval = false;
        
        // check for two or more TimeSeriesPlot elements
        List<String> timeSeriesElements = processor.getElementValues("/StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/TimeSeriesPlot");
        
        if (timeSeriesElements != null) {
            retval = timeSeriesElements.size() > 1;
        }
        return retval;
    }
    
    /*
     * Adds an ascending row SortItem for the scatter's group variable if the query has none.
     * The address of the group attr is stored in StatGraph//ScatterPlot/@group.
     */
    private static void addScatterRowSortItemsIfNeeded(SASReport report, GTMLProcessor processor) {
        // The path starts with "StatGraph//", so a ScatterPlot at any depth under StatGraph
        // supplies the group attribute.
        String groupAttr = processor.getAttr("StatGraph//ScatterPlot/@group");

        String groupResultDef = null;
        String groupRDI = null;
        
        if (groupAttr != null) {
            // The inline form is split at the first "#". For example, "rd1#item2" gives result
            // definition "rd1" and reference "item2".
            if (groupAttr.contains("#")) {
                groupResultDef = groupAttr.substring(0, groupAttr.indexOf("#"));
                groupRDI = groupAttr.substring(groupAttr.indexOf("#") + 1);
            } else {
                // Otherwise the attribute names a DynVar, whose default value is split at the
                // first dot. For example, "rd1.item2" gives the same parts. That value must
                // contain a dot, or substring(0, -1) throws.
                String groupBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + groupAttr + "']/DefaultValues/Value"); 
                if (groupBirdId != null) {
                    groupResultDef = groupBirdId.substring(0, groupBirdId.indexOf("."));
                    groupRDI = groupBirdId.substring(groupBirdId.indexOf(".") + 1);
                }
            }
            
            if (groupResultDef != null && groupRDI != null) {
                DataDefinition dataDef = PQIConversionHelper.findDataDefinitionWithResultDefinition(report, groupResultDef);
                if (dataDef != null) {
                    // Only the first multidimensional query is checked. A sort is added only when
                    // it has no row SortItems container at all; existing sorts are never merged or
                    // replaced.
                    MultidimensionalQuery mquery = dataDef.getMultidimensionalQuery(0);
                    if (mquery != null && mquery.getRowSortItems() == null) {
                        SortItems sortItems = new SortItems();
                        mquery.setRowSortItems(sortItems);
                        SortItem sortItem = new SortItem();
                        sortItems.add(sortItem);
                        // The sort refers to the item part of the group address, not the result
                        // definition part.
                        sortItem.setReference(groupRDI);
                        sortItem.setSortDirection("ascending");
                    }
                } else {
                    // A missing DataDefinition does not stop the upgrade. It is logged at debug
                    // level and recorded as an error against the graph.
                    String msg = "unable to find DataDefinition containing ResultDefinition " + groupResultDef;
                    log.debug(MessageHolder.getLogPrefix() + msg);
                    MessageHolder.error(null, msg, processor.getGraph());
                }
            }
            
        }
    }
    
    private static void fixupCorrMatrixDataTips(Graph graph, GTMLProcessor processor) {
        String relationshipBirdId = null;
        // The graph's data name identifies the parent data definition that holds the correlation
        // query.
        String parentDataDefId = graph.getDataName();
        SASReport report = graph.getSASReport();
        ParentDataDefinition parentDataDef = PQIConversionHelper.getParentDataDefinition(report, parentDataDefId);
        // Expects the parent data definition to exist and to hold at least one DataDefinition;
        // only the first is examined, and an empty list makes get(0) throw.
        DataDefinition dataDef = parentDataDef.getDataDefinitionList().get(0);
        ProceduralQuery procQuery = dataDef.getProceduralQuery();
        if (procQuery != null) {
            Arguments args = procQuery.getArguments();
            if (args != null) {
                List<ArgumentsChildInterface> argsList = args.getArgumentList();
                // Stops at the first Argument whose purpose is "relationship" and whose value is
                // non-null. That value is expected to be a ReferenceValue, because the cast below
                // throws ClassCastException for any other type.
                for (ArgumentsChildInterface argIntf : argsList) {
                    if (argIntf instanceof Argument) {
                        Argument arg = (Argument)argIntf;
                        String purpose = arg.getPurpose();
                        if (purpose != null && purpose.equals("relationship")) {
                            ReferenceValue ref = (ReferenceValue)arg.getArgumentValue();
                            if (ref != null) {
                                // We found it!
                                relationshipBirdId = ref.getValue();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Without a relationship argument the data tips are left unchanged.
        if (relationshipBirdId != null) {
            processor.fixupCorrMatrixDataTips(relationshipBirdId);
        }
    }
    
    /*
     * Removes the graph's local box mean, median, whisker and outlier styles from the report's stylesheets.
     */
    private static void updateHeatBoxStyles(Graph graph) {
        // The graph's name is the substring that ties a style name to this graph.
        String graphId = graph.getName();
        MediaSchemes mediaSchemes = graph.getSASReport().getMediaSchemes();
        // Every Stylesheet found under the report's media schemes is scanned. A null result means
        // there is nothing to remove.
        List<ReportElement> stylesheets = ReportElementVisitorUtils.getElementsByType(mediaSchemes, Stylesheet.class);
        if (stylesheets == null) {
           return;
        }
        for (ReportElement item : stylesheets) {
           Stylesheet sheet = (Stylesheet)item;
           Map<String, Style> styles = sheet.getStyles();
           // The style names are copied first, so removeStyle can change the style map while the
           // names are iterated.
           Set<String> allStyleNames = new HashSet<String>(styles.keySet());
           for (String s : allStyleNames) {
              // A style is removed when its name contains the graph name and one of the four
              // keywords. For example, a name containing the graph name and "BoxWhisker" is
              // removed, while a name containing only "BoxWhisker" is kept.
              if (s.contains(graphId) && 
                    (s.contains("BoxMean") || 
                     s.contains("BoxMedian") || 
                     s.contains("BoxWhisker") || 
                     s.contains("Outlier"))) {
                 sheet.removeStyle(s);
              }
           }
        }
     }
     
}
