package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class is responsible for determining the bird ids used by a correlation
 * matrix element. The ids are used by a liveTable element.
 * </p>
 * <pre>
 *     ID list - {column, row, correlation}
 * </pre>
 */
public class CorrelationMatrixTableBirdIdExtractor extends TableBirdIdExtractor {

    /**
     * Constructs a live table bird id extractor for correlation matrices.
     * @param parentDataDef the queries for the chart
     * @param graph the chart model
     */
    public CorrelationMatrixTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
        super(parentDataDef, graph);
    }

    @Override
    public Map<String, List<String>> extractTableBirdIds() {
        Map<String, List<String>> retval = new HashMap<String, List<String>>();

        // To find the result definition name, we have to access the single
        // internal data definition parented by the ParentDataDefinition
        DataDefinition internalDataDef = this.parentDataDef.getDataDefinitionList().get(0);
        ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
        String resultBirdId = null;

        // Scan the resultDefinitions to find the primary result birdId name.
        for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
            if (resultDef.getPurpose().equals("primary")) {
                resultBirdId = resultDef.getName();
                break;
            }
        }

        // The procedural query holds the row/column labels and the
        // correlation value label.
        ProceduralQuery query = internalDataDef.getProceduralQuery();
        Arguments allArgs = query.getArguments();
        String columnId = null;
        String rowId = null;
        String correlationId = null;

        // If several arguments or groups match the same role, the last one wins.
        for (int j = 0; j < allArgs.size(); j++) {
            ArgumentsChildInterface arg = allArgs.get(j);

            if (arg instanceof Argument) {
                Argument singleArg = (Argument)arg;
                if (singleArg.getPurpose().equals("correlation")) {
                    ReferenceValue ref = (ReferenceValue)singleArg.getArgumentValue();
                    correlationId = ref.getValue();
                }
            }
            else if (arg instanceof ArgumentGroup) {
                ArgumentGroup argGroup = (ArgumentGroup)arg;

                // Groups other than column and row are ignored.
                if (argGroup.getGroup().equals("column")) {
                    columnId = extractBirdIdFromArgGroup(argGroup);
                }
                else if (argGroup.getGroup().equals("row")) {
                    rowId = extractBirdIdFromArgGroup(argGroup);
                }
            }
        }

        // The list always has three slots, and any id that was not found is null. Arrays.asList
        // gives a fixed-size list, so entries cannot be added or removed.
        List<String> savedIds = Arrays.asList(columnId, rowId, correlationId);
        retval.put(resultBirdId, savedIds);
        return retval;
    }

    private String extractBirdIdFromArgGroup(ArgumentGroup group) {
        String retval = null;
        List<ArgumentGroupChildInterface> childArgs = group.getArgumentsGroupChildInterfaceList();

        for (ArgumentGroupChildInterface child : childArgs) {
            // Children that are not Argument instances are skipped.
            if (!((Object)child instanceof Argument)) {
                continue;
            }

            Argument singleArg = (Argument)(Object)child;

            if (!singleArg.getPurpose().equals("label")) {
                continue;
            }

            ArgumentValueInterface arg = singleArg.getArgumentValue();
            // The first label with a ReferenceValue value is taken. A label with any other value
            // type is passed over and the search continues.
            if (arg instanceof ReferenceValue) {
                ReferenceValue ref = (ReferenceValue)singleArg.getArgumentValue();
                retval = ref.getValue();
                break;
            }
        }

        return retval;
    }
}
