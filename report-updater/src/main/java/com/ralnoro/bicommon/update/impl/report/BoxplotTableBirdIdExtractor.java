package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.Item;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.definition.SyntheticItems;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ListArgument;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class handles finding the boxplot bird ids by using the purposes
 * assigned to the items of the summary statistics result definition and to the
 * procedural query arguments. Each id is mapped by its purpose and the ids are
 * then collected in a standard order.
 * </p>
 * <pre>
 * Optional ID list - {latticeColumns, latticeRows, category, [measureLabel]}
 * Standard ID list - {min, lowerWhisker, firstQuartile, average, median,
 *                     thirdQuartile, upperWhisker, max, standardDeviation, count}
 * </pre>
 * <p>
 * The <code>measureLabel</code> is only included when there are multiple
 * measures.
 * </p>
 *
 */
public class BoxplotTableBirdIdExtractor extends TableBirdIdExtractor {
    private final String PURPOSE_CATEGORY = "category";
    private final String PURPOSE_LATTICE_COLUMN = "latticeColumns";
    private final String PURPOSE_LATTICE_ROW = "latticeRows";
    private final String PURPOSE_INPUT_VARIABLES = "inputVariables";
    private final String PURPOSE_SUMMARY_STATISTICS = "summaryStatistics";
    private final String PURPOSE_MEASURE_LABEL = "measureLabel";
    private final String PURPOSE_MIN = "min";
    private final String PURPOSE_LOWER_WHISKER = "lowerWhisker";
    private final String PURPOSE_FIRST_QUARTILE = "firstQuartile";
    private final String PURPOSE_AVERAGE = "average";
    private final String PURPOSE_MEDIAN = "median";
    private final String PURPOSE_THIRD_QUARTILE = "thirdQuartile";
    private final String PURPOSE_UPPER_WHISKER = "upperWhisker";
    private final String PURPOSE_MAX = "max";
    private final String PURPOSE_STD_DEV = "standardDeviation";
    private final String PURPOSE_COUNT = "count";

    /**
     * Constructs a bird id extractor for a boxplot graph.
     * @param parentDataDef a parent data definition that defines all the
     *        queries that extract data for the graph
     * @param graph the graph model
     */
    public BoxplotTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
        super(parentDataDef, graph);
    }

    /**
     * Extracts the bird ids for the table used by a boxplot graph.
     *
     * @return a list of bird ids.
     */
    @Override
    public Map<String, List<String>> extractTableBirdIds() {
        // Returns an empty map when no summaryStatistics result definition exists. Otherwise it
        // holds one entry, keyed by that definition's name.
        Map<String, List<String>> retval = new HashMap<String, List<String>>();
        Map<String, String> birdIdMap = new HashMap<String, String> ();
        List<String> birdIdList = null;
        boolean multipleMeasures = false;

        String syntheticId = null;
        String key = null;
        DataDefinition internalDataDef = parentDataDef.getDataDefinitionList().get(0);
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();

        // The summary statistics result definition holds the bird ids
        // for the standard positions
        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
            if (!resultDef.getPurpose().equals(PURPOSE_SUMMARY_STATISTICS)) {
                continue;
            }

            // Only the first synthetic item set is read. An empty list throws
            // IndexOutOfBoundsException, and a set of any other type throws ClassCastException.
            SyntheticItems syntheticItems = (SyntheticItems)resultDef.getSyntheticItemsObjectList().get(0);
            syntheticId = syntheticItems.getName();

            // Map each item of the first synthetic item set by its purpose
            for (Item item : syntheticItems.getItemList()) {
                // If two items share a purpose, the later one wins.
                birdIdMap.put( item.getPurpose(), item.getName());
            }

            key = resultDef.getName();
            break;
        }

        // syntheticId serves as the found flag, so a synthetic item set with a null name also
        // returns the empty map.
        if (syntheticId == null) {
            // The summary statistics result definition has not been found.
            return retval;
        }

        // The procedural query holds the category, lattice, and input variable
        // data ids
        ProceduralQuery procQuery = internalDataDef.getProceduralQuery();
        Arguments arguments = procQuery.getArguments();

        for (ArgumentsChildInterface argChild : arguments.getArgumentList()) {
            if (argChild instanceof Argument) {
                Argument arg = (Argument)argChild;

                // Category and lattice ids taken from arguments overwrite any synthetic item with
                // the same purpose. The value must be a ReferenceValue, or a ClassCastException is
                // thrown.
                if (arg.getPurpose().equals(PURPOSE_CATEGORY)) {
                    ReferenceValue value = (ReferenceValue)arg.getArgumentValue();
                    birdIdMap.put(PURPOSE_CATEGORY, value.getValue());
                }

                if (arg.getPurpose().equals(PURPOSE_LATTICE_COLUMN)) {
                    ReferenceValue value = (ReferenceValue)arg.getArgumentValue();
                    birdIdMap.put(PURPOSE_LATTICE_COLUMN, value.getValue());
                }

                if (arg.getPurpose().equals(PURPOSE_LATTICE_ROW)) {
                    ReferenceValue value = (ReferenceValue)arg.getArgumentValue();
                    birdIdMap.put(PURPOSE_LATTICE_ROW, value.getValue());
                }
            }
            else if (argChild instanceof ListArgument) {
                ListArgument listArg = (ListArgument)argChild;

                // Try to determine the number of measures. If there is only one
                // measure, no measure label bird id will be included in the table.
                if (listArg.getPurpose().equals(PURPOSE_INPUT_VARIABLES)) {
                    // Zero or one input variable counts as a single measure.
                    if (listArg.getArgumentValueList().size() > 1) {
                        multipleMeasures = true;
                    }
                }
            }
        }

        // Construct the standard position list of bird ids
        birdIdList = new ArrayList<String> ();

        // Optional ids are added only when present, in the order lattice columns, lattice rows,
        // category.
        if (birdIdMap.get(PURPOSE_LATTICE_COLUMN) != null) {
            birdIdList.add(birdIdMap.get(PURPOSE_LATTICE_COLUMN));
        }

        if (birdIdMap.get(PURPOSE_LATTICE_ROW) != null) {
            birdIdList.add(birdIdMap.get(PURPOSE_LATTICE_ROW));
        }

        if (birdIdMap.get(PURPOSE_CATEGORY) != null) {
            birdIdList.add(birdIdMap.get(PURPOSE_CATEGORY));
        }

        if (multipleMeasures) {
            // With multiple measures the measure label slot is added even when no item has that
            // purpose, so it may hold null.
            birdIdList.add(birdIdMap.get(PURPOSE_MEASURE_LABEL));
        }

        // The ten standard slots are always added in this fixed order. A purpose missing from the
        // items leaves null in its slot, which keeps the positions aligned. For example, one
        // measure plus a category gives 11 entries: the category, then the ten statistics.
        birdIdList.add(birdIdMap.get(PURPOSE_MIN));
        birdIdList.add(birdIdMap.get(PURPOSE_LOWER_WHISKER));
        birdIdList.add(birdIdMap.get(PURPOSE_FIRST_QUARTILE));
        birdIdList.add(birdIdMap.get(PURPOSE_AVERAGE));
        birdIdList.add(birdIdMap.get(PURPOSE_MEDIAN));
        birdIdList.add(birdIdMap.get(PURPOSE_THIRD_QUARTILE));
        birdIdList.add(birdIdMap.get(PURPOSE_UPPER_WHISKER));
        birdIdList.add(birdIdMap.get(PURPOSE_MAX));
        birdIdList.add(birdIdMap.get(PURPOSE_STD_DEV));
        birdIdList.add(birdIdMap.get(PURPOSE_COUNT));

        retval.put(key, birdIdList);

        return retval;
    }
}
