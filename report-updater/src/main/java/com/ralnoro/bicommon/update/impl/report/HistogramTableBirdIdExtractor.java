package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates a map of every relevant histogram bird id to the resultDefinition that defines it.
 */
public class HistogramTableBirdIdExtractor extends TableBirdIdExtractor {
	private final String PURPOSE_PRIMARY = "primary";
	private final String PURPOSE_LOWER_BOUND = "lowerBound";
	private final String PURPOSE_UPPER_BOUND = "upperBound";
	private final String PURPOSE_AGG_MEASURE = "aggregatedMeasure";
	private final String PURPOSE_INPUT_VARIABLE = "inputVariable";

	public HistogramTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
		super(parentDataDef, graph);
	}

	@Override
	public Map<String, List<String>> extractTableBirdIds() {
		// A HashMap, so key order across result definitions is not kept.
		Map<String, List<String>> retval = new HashMap<String, List<String>>();
		// Only the first data definition is read.
		DataDefinition internalDataDef = parentDataDef.getDataDefinitionList().get(0);
		ResultDefinitions resultDefs = internalDataDef.getResultDefinitions();
		for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
			// Every "primary" result gets its own entry, each built from the same query and so
			// holding the same ids.
			if (resultDef.getPurpose().equals(PURPOSE_PRIMARY)) {
				Map<String, String> birdIdMap = new HashMap<String, String>();
				List<String> birdIdList = new ArrayList<String>();

				ProceduralQuery pQuery = internalDataDef.getProceduralQuery();

				/* Fetch the bound, measure and input variable id references */
				Arguments arguments = pQuery.getArguments();
				for (ArgumentsChildInterface arg : arguments.getArgumentList()) {
					if (arg instanceof Argument) {
						Argument argument = (Argument) arg;

						// get the lowerBound id references
						if (argument.getPurpose().equals(PURPOSE_LOWER_BOUND)) {
							// These arguments must hold a ReferenceValue; any other value type
							// throws ClassCastException. When a purpose repeats, the last argument
							// wins.
							ReferenceValue value = (ReferenceValue) argument.getArgumentValue();
							birdIdMap.put(PURPOSE_LOWER_BOUND, value.getValue());
						}

						// get the upper bound id reference
						if (argument.getPurpose().equals(PURPOSE_UPPER_BOUND)) {
							ReferenceValue value = (ReferenceValue) argument.getArgumentValue();
							birdIdMap.put(PURPOSE_UPPER_BOUND, value.getValue());
						}

						// get the aggregated measure id reference
						if (argument.getPurpose().equals(PURPOSE_AGG_MEASURE)) {
							ReferenceValue value = (ReferenceValue) argument.getArgumentValue();
							birdIdMap.put(PURPOSE_AGG_MEASURE, value.getValue());
						}

						// get input variable id reference
						if (argument.getPurpose().equals(PURPOSE_INPUT_VARIABLE)) {
							ReferenceValue value = (ReferenceValue) argument.getArgumentValue();
							birdIdMap.put(PURPOSE_INPUT_VARIABLE, value.getValue());
						}
					}
				}

				/* Build a list of all dependent table ids in order */
				birdIdList.add(birdIdMap.get(PURPOSE_AGG_MEASURE));
				// The list always has four entries in a fixed order: measure, input, lower bound,
				// upper bound. A missing id stays as null, so positions never shift.
				birdIdList.add(birdIdMap.get(PURPOSE_INPUT_VARIABLE));
				birdIdList.add(birdIdMap.get(PURPOSE_LOWER_BOUND));
				birdIdList.add(birdIdMap.get(PURPOSE_UPPER_BOUND));

				/* Add the dependent tables beneath a key which is its result definition's id */
				retval.put(resultDef.getName(), birdIdList);
			}
		}
		return retval;
	}
}
