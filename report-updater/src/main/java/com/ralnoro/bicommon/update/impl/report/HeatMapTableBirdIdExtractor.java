/*
 * Builds, for a heat map graph, a map from result-definition names to the reference ids that its
 * procedural query arguments point at. extractTableBirdIds reads the first child data definition
 * as the heat map and, when there are exactly two children, the second as a regression. Each of
 * the two helpers picks a result name by purpose, scans the query's arguments, and puts one entry
 * into the shared map. The group helpers return the first reference value whose purpose matches
 * among a group's direct children.
 */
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates a map of the relevant BIRD ids of a heat map, with an optional second (regression) data definition.
 * 
 * The bird id of the result definition is the key. The values are a list of the bird ids referenced by the arguments of the data
 * definition holding that result definition.
 */
public class HeatMapTableBirdIdExtractor extends TableBirdIdExtractor {

	public HeatMapTableBirdIdExtractor(ParentDataDefinition parentDataDef, Graph graph) {
		super(parentDataDef, graph);
	}

	@Override
	public Map<String, List<String>> extractTableBirdIds() {
		// A LinkedHashMap keeps insertion order, so the heat map entry always comes before the
		// regression entry.
		Map<String, List<String>> retval = new LinkedHashMap<String, List<String>>();

		List<DataDefinition> childList = parentDataDef.getDataDefinitionList();

		// The parent must hold at least one child data definition; get(0) on an empty list throws
		// IndexOutOfBoundsException.
		getTableIdsForHeatMap(retval, childList.get(0));

		// Only a count of exactly two adds the regression entry. With three or more children, only
		// the heat map entry is added.
		if (childList.size() == 2) {
			getTableIdsForHeatMapRegression(retval, childList.get(1));
		}
		return retval;
	}

	private void getTableIdsForHeatMap(Map<String, List<String>> birdIdMap, DataDefinition heatmapDataDefinition) {
		String resultBirdId;

		ResultDefinitions resultDefs = heatmapDataDefinition.getResultDefinitions();

		// Stays null when no result has purpose "primary", and the list is then stored under a
		// null key. A regression with no "analysis" result would put its list under the same null
		// key and replace the heat map's list.
		String resultMainId = null;
		for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
			if (resultDef.getPurpose().equals("primary")) {
				resultBirdId = resultDef.getName();
				resultMainId = resultBirdId;
				break;
			}
		}

		String rowLower = null;
		String rowUpper = null;
		String rowInput = null;

		String columnLower = null;
		String columnUpper = null;
		String columnInput = null;

		String aggregatedId = null;

		ProceduralQuery query = heatmapDataDefinition.getProceduralQuery();
		Arguments allArgs = query.getArguments();
		// Only top-level arguments and groups are scanned. When a purpose or group name repeats,
		// the later match overwrites the earlier value.
		for (int j = 0; j < allArgs.size(); j++) {
			ArgumentsChildInterface arg = allArgs.get(j);
			if (arg instanceof Argument) {
				Argument singleArg = (Argument) arg;
				String purpose = singleArg.getPurpose();
				if (purpose.equals("aggregatedMeasure")) {

					ArgumentValueInterface argIntf = singleArg.getArgumentValue();

					// An aggregated measure whose value is not a reference leaves aggregatedId
					// unchanged.
					if (argIntf instanceof ReferenceValue) {
						ReferenceValue ref = (ReferenceValue) argIntf;

						aggregatedId = ref.getValue();
					}

				}
			} else if (arg instanceof ArgumentGroup) {
				ArgumentGroup argGroup = (ArgumentGroup) arg;
				if (argGroup.getGroup().equals("column")) {
					columnInput = extractInputIdFromArgGroup(argGroup);

					columnLower = extractRefIdFromArgGroup(argGroup, "lowerBound");
					columnUpper = extractRefIdFromArgGroup(argGroup, "upperBound");
				} else if (argGroup.getGroup().equals("row")) {
					rowInput = extractInputIdFromArgGroup(argGroup);
					rowLower = extractRefIdFromArgGroup(argGroup, "lowerBound");
					rowUpper = extractRefIdFromArgGroup(argGroup, "upperBound");
				}
			}
		}

		// Ids are added in a fixed order: row input, column input, aggregated measure, then the
		// row bounds and the column bounds. Null ids are skipped. For example, a query with only
		// both inputs and a measure yields a list of three.
		List<String> savedIds = new ArrayList<String>();
		if (rowInput != null) {
			savedIds.add(rowInput);
		}
		if (columnInput != null) {
			savedIds.add(columnInput);
		}
		if (aggregatedId != null) {
			savedIds.add(aggregatedId);
		}

		if (rowLower != null) {
			savedIds.add(rowLower);
		}
		if (rowUpper != null) {
			savedIds.add(rowUpper);
		}
		if (columnLower != null) {
			savedIds.add(columnLower);
		}
		if (columnUpper != null) {
			savedIds.add(columnUpper);
		}

		birdIdMap.put(resultMainId, savedIds);
	}

	private void getTableIdsForHeatMapRegression(Map<String, List<String>> birdIdMap, DataDefinition regressionDataDefinition) {
		String resultBirdId;

		ResultDefinitions resultDefs = regressionDataDefinition.getResultDefinitions();

		String resultMainId = null;
		for (ResultDefinition resultDef : resultDefs.getResultDefinitionList()) {
			// The regression entry is keyed by the "analysis" result, not by a "primary" one.
			if (resultDef.getPurpose().equals("analysis")) {
				resultBirdId = resultDef.getName();
				resultMainId = resultBirdId;
				break;
			}
		}

		String propertyRef = null;
		String valueRef = null;

		ProceduralQuery query = regressionDataDefinition.getProceduralQuery();

		Arguments allArgs = query.getArguments();
		for (int j = 0; j < allArgs.size(); j++) {
			ArgumentsChildInterface arg = allArgs.get(j);
			if (arg instanceof ArgumentGroup) {
				ArgumentGroup argGroup = (ArgumentGroup) arg;
				// The break means only the first "analysis" group is read.
				if (argGroup.getGroup().equals("analysis")) {
					propertyRef = extractRefIdFromArgGroup(argGroup, "property");
					valueRef = extractRefIdFromArgGroup(argGroup, "value");
					break;
				}
			}
		}

		// Unlike the heat map list, null values are kept here, so this list always has exactly two
		// entries: property first, then value.
		List<String> savedIds = new ArrayList<String>();
		savedIds.add(propertyRef);
		savedIds.add(valueRef);

		birdIdMap.put(resultMainId, savedIds);
	}

	/**
	 * Goes through this argument group and extracts the reference value of the arg with the corresponding purpose
	 * 
	 * @param group
	 *            the group to look through
	 * @param key
	 *            The key to check on the given group
	 * @return the first reference value with the same key to show up or null if its not there at all
	 */
	private String extractRefIdFromArgGroup(ArgumentGroup group, String key) {
		String retval = null;

		List<ArgumentGroupChildInterface> childArgs = group.getArgumentsGroupChildInterfaceList();

		// Nested argument groups are not searched. A matching argument whose value is not a
		// reference does not end the loop, so a later child with the same purpose can still supply
		// the result.
		for (ArgumentGroupChildInterface child : childArgs) {
			if (child instanceof Argument) {
				Argument singleArg = (Argument) child;
				if (singleArg.getPurpose().equals(key)) {
					ArgumentValueInterface arg = singleArg.getArgumentValue();

					if (arg instanceof ReferenceValue) {
						ReferenceValue ref = (ReferenceValue) arg;
						retval = ref.getValue();
						break;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Finds the value associated with the inputVariable purpose.
	 * 
	 * @param group
	 *            the arg group to search
	 * @return the id or null if it couldn't be found
	 */
	private String extractInputIdFromArgGroup(ArgumentGroup group) {
		String retval = null;
		// The loop matches extractRefIdFromArgGroup called with this purpose and returns the same
		// result.
		final String input = "inputVariable";

		List<ArgumentGroupChildInterface> childArgs = group.getArgumentsGroupChildInterfaceList();

		for (ArgumentGroupChildInterface child : childArgs) {
			if (child instanceof Argument) {
				Argument singleArg = (Argument) child;
				if (singleArg.getPurpose().equals(input)) {
					ArgumentValueInterface arg = singleArg.getArgumentValue();

					if (arg instanceof ReferenceValue) {
						ReferenceValue ref = (ReferenceValue) arg;
						retval = ref.getValue();
						break;
					}
				}
			}
		}

		return retval;
	}
}
