/*
 * Builds, for a live table's graph, the ordered list of data item names that the graph's StatGraph
 * XML refers to, keyed by the name of each "primary" result definition. extractTableBirdIds reads
 * the XML once (empty when the graph has none) and hands it to createDataItemLists. That method
 * walks the axes of the first multidimensional query of the first data definition and sorts
 * matching items into two lists. The split depends on the bar chart orientation, and the "go
 * after" list is appended last, so those items follow all the others.
 */
package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PredefinedDataItem;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.statgraph.StatGraph;
import com.ralnoro.bireport.models.version.util.StatGraphProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class for the LiveTable "tabularComponent" BirdId Extractor.
 */
public class LiveTableBirdIdExtractor extends TableBirdIdExtractor{
    //this is the value that the
    //ResultDefinition "purpose" object is populated with
    //for the primary result
    private final String PURPOSE_PRIMARY = "primary";

    /**
     * Constructor.
     * @param parentDataDef parent dataDef for this report
     * @param graph note, this may be a dummy-graph place-holder object
     */
    public LiveTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph){
           super(parentDataDef, graph);
       }

    /**
     * This methods extracts the "bird ids" that are a part of
     * the graphs for LiveTables.
     *
     * @return a list of the bird ids found in the form of a Map,
     * using the result definition name as a key to a list of the birdIds used
     * for the graph.
     */
    @Override
    public Map<String, List<String>> extractTableBirdIds(){
        Map<String, List<String>> retval = new HashMap<>();
        String statGraphXML = "";
        StatGraph statGraph = graph.getStatGraph();
        // An absent StatGraph or XML leaves the string empty, so graphContainsItem matches nothing
        // and each primary result gets an empty list.
        if(statGraph != null && statGraph.getStatGraphXML() != null){
            statGraphXML = statGraph.getStatGraphXML();
        }
        // Only the first data definition is read, so the parent's list must hold at least one
        // entry.
        DataDefinition internalDataDef = parentDataDef.getDataDefinitionList().get(0);
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
        String busItemName = null;

        for(ResultDefinition resultDef : resultDefs.getResultDefinitionList()){
            // Results with any purpose other than "primary" get no entry in the returned map.
            if(resultDef.getPurpose().equals(PURPOSE_PRIMARY)){
                List<String> usedDataItemNames = new ArrayList<>();
                List<String> namesThatGoAfter = new ArrayList<>();
                // Fresh lists are built for each primary result, so two primary results get
                // separate but equal lists from the same data definition and XML.
                createDataItemLists(statGraphXML, internalDataDef, usedDataItemNames, namesThatGoAfter);

                // For example, with column items [A, B] and row items [C], a non-horizontal bar
                // chart gives [A, B, C].
                usedDataItemNames.addAll(namesThatGoAfter);

                retval.put(resultDef.getName(), usedDataItemNames);
            }
        }
        return retval;
    }


    /**
     * Collects the names of the data items used in the graph, putting the ones
     * on the "go after" axis into namesThatGoAfter and all others into usedDataItemNames.
     */
    protected void createDataItemLists(String statGraphXML, DataDefinition internalDataDef, List<String> usedDataItemNames, List<String> namesThatGoAfter){
        // Only the first multidimensional query is read, and items keep their axis order within
        // each list.
        for(Axis mdQueryAxis : internalDataDef.getMultidimensionalQueryList().get(0).getAxes().getAxisList()){
            // The orientation is looked up again from the graph for every axis rather than once.
            if(mdQueryAxis.getType().equals(getGoAfterAxisName(graph))){
                for(BusinessItem busItem : mdQueryAxis.getBusinessItemList()){
                    // Each of the three item types is tested with its own if, and an item is added
                    // only when its name appears in the XML.
                    if(busItem instanceof RelationalDataItem){
                        String busItemName = ((RelationalDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            namesThatGoAfter.add(busItemName);
                        }
                    }
                    if(busItem instanceof MultidimensionalDataItem){
                        String busItemName = ((MultidimensionalDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            namesThatGoAfter.add(busItemName);
                        }
                    }
                    if(busItem instanceof PredefinedDataItem){
                        String busItemName = ((PredefinedDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            namesThatGoAfter.add(busItemName);
                        }
                    }
                }
            } else {
                // Items on every axis other than the "go after" one land in usedDataItemNames.
                for(BusinessItem busItem : mdQueryAxis.getBusinessItemList()){
                    if(busItem instanceof RelationalDataItem){
                        String busItemName = ((RelationalDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            usedDataItemNames.add(busItemName);
                        }
                    }
                    if(busItem instanceof MultidimensionalDataItem){
                        String busItemName = ((MultidimensionalDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            usedDataItemNames.add(busItemName);
                        }
                    }
                    if(busItem instanceof PredefinedDataItem){
                        String busItemName = ((PredefinedDataItem) busItem).getName();
                        if(graphContainsItem(busItemName, statGraphXML)){
                            usedDataItemNames.add(busItemName);
                        }
                    }
                }
            }
        }
    }

    /**
     * A name counts as present when it directly follows '#' and is followed by a double quote or
     * '<', or directly follows '.' and is followed by '<'. For example, "Sales" matches `#Sales"`
     * or `.Sales<` but not a bare "Sales" in text.
     */
    private boolean graphContainsItem(final String itemName, String statGraphXML) {
        /*
          #{ItemName}"
          #{ItemLabel}#{delimiter}{ItemName}<
          {dot}{ItemName}<
         */
        return (
            statGraphXML.contains("#"+itemName+"\"")
            || statGraphXML.contains("#"+itemName+"<")
            || statGraphXML.contains("."+itemName+"<")
        );
    }


    private String getGoAfterAxisName(Graph graph) {
        // "row" is the default, so graphs with no bar chart parameters put row-axis items last.
        String retval = "row";

        StatGraphProcessor processor = new StatGraphProcessor(graph);
        Element barChartParm = processor.getElement("StatGraph//BarChartParm");
        if (barChartParm != null) {
            // A DOM attribute that is absent reads as an empty string, which is not "HORIZONTAL"
            // and so keeps "row".
            String orientation = barChartParm.getAttribute("orient");
            if (orientation != null) {
                // Only the exact upper-case value switches the axis, so a horizontal bar chart
                // puts column-axis items last.
                if (orientation.equals("HORIZONTAL")) {
                    retval = "column";
                }
            }
        }

        return retval;
    }
}
