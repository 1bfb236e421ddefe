package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;
import com.ralnoro.bireport.models.version.util.StatGraphProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class is responsible for determining the bird ids used by a bar chart
 * element. The ids are used by a liveTable element.
 * </p>
 * <p>
 * The non-measure data bird ids are read from the <code>DynVar</code> nodes
 * within the statGraphXML of the graph model, using the StatGraphProcessor
 * class.
 * </p>
 *
 */
public class BarChartTableBirdIdExtractor extends LiveTableBirdIdExtractor {
    private final String PURPOSE_PRIMARY = "primary";

    /**
     * Constructs a live table bird id extractor for bar charts.
     * @param parentDataDef the queries for the chart
     * @param graph the chart model
     */
    public BarChartTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
        super(parentDataDef, graph);
    }

    /**
     * Extract the bird ids used by the live table.
     * @return a list of bird ids.
     */
    public Map<String, List<String>> extractTableBirdIds() {
        // Holds one entry, keyed by the primary result definition's name. If no result definition
        // is primary, the key is null and the list is empty.
        Map<String, List<String>> retval = new HashMap<String, List<String>>();
        List<String> usedDataItemNames = new ArrayList<String>();

        StatGraphProcessor processor = new StatGraphProcessor(graph);

        String statGraphXML = "";
        StatGraph statGraph = graph.getStatGraph();

        // If the graph model has no statGraph or statGraph XML, an
        // empty String is passed
        if (statGraph != null && statGraph.getStatGraphXML() != null) {
            statGraphXML = statGraph.getStatGraphXML();
        }

        String resultDefName = null;
        // Only the first data definition is read. An empty list throws IndexOutOfBoundsException.
        DataDefinition internalDataDef = parentDataDef.getDataDefinitionList().get(0);
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();

        List<String> majorBirdIds = new ArrayList<String>();
        List<String> minorBirdIds = new ArrayList<String>();

        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
            // Only the first primary result definition is used. A null purpose throws
            // NullPointerException.
            if (resultDef.getPurpose().equals(PURPOSE_PRIMARY)) {
                resultDefName = resultDef.getName();
                createDataItemLists(statGraphXML, internalDataDef, majorBirdIds, minorBirdIds);
                break;
            }
        }

        List<String> nonMeasureBirdIds = new ArrayList<String>();
        // The dynamic variables are read in this fixed order, but below only membership is tested,
        // so this order does not affect the result.
        nonMeasureBirdIds.addAll(getBirdIdsFromDynVar(processor, "CATEGORY"));
        nonMeasureBirdIds.addAll(getBirdIdsFromDynVar(processor, "GROUP"));
        nonMeasureBirdIds.addAll(getBirdIdsFromDynVar(processor, "COLUMN"));
        nonMeasureBirdIds.addAll(getBirdIdsFromDynVar(processor, "ROW"));
        nonMeasureBirdIds.addAll(getBirdIdsFromDynVar(processor, "KEY_FRAME"));

        // To get the right order for the data items, we look at the initial data items from
        // the minor bird ids. The first data items in the list should match up with the
        // non-measure data bird ids. The major bird ids should be included after that,
        // followed by the remaining minor bird ids.
        int i = 0;
        // Example: minor [a, b, x, c], non-measure {a, b} and major [m1, m2] give [a, b, m1, m2,
        // x, c]. The leading run stops at the first id that is not non-measure, and later
        // non-measure ids stay in the tail.
        for (; i < minorBirdIds.size(); i++) {
            if (nonMeasureBirdIds.contains(minorBirdIds.get(i))) {
                usedDataItemNames.add(minorBirdIds.get(i));
            }
            else {
                break;
            }
        }

        usedDataItemNames.addAll(majorBirdIds);

        for (; i < minorBirdIds.size(); i++) {
            usedDataItemNames.add(minorBirdIds.get(i));
        }

        retval.put(resultDefName, usedDataItemNames);
        return retval;
    }

    /**
     * Get non-measure data bird ids from the given dynamic variable.
     * @param processor the StatGraph model processor
     * @param dynVarName the name of the dynamic variable to process
     * @return the list of non-measure data bird ids
     */
    private List<String> getBirdIdsFromDynVar(StatGraphProcessor processor, String dynVarName) {
        List<String> retval = new ArrayList<String>();

        // dynVarName goes inside a quoted XPath literal, so it must not contain an apostrophe.
        List<String> dynVarList = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + dynVarName + "']/DefaultValues/Value");

        // A null result is treated as having no values.
        if (dynVarList != null) {
            for (String dynVar : dynVarList) {
                retval.add(stripResultDef(dynVar));
            }
        }

        return retval;
    }

    /**
     * Remove the result definition name from a data item name.
     * @param dynVar the data item name to process
     * @return the new data item name
     */
    private String stripResultDef(String dynVar) {
        // Only the text after the first dot is kept: "R.item" becomes "item" and "a.b.c" becomes
        // "b.c". Names without a dot are returned unchanged.
        int dotIndex = dynVar.indexOf(".");

        if (dotIndex != -1) {
            return dynVar.substring(dotIndex+1);
        }

        return dynVar;
    }
}
