/*
 * Rebuilds the dynamic-variable block of a waterfall graph definition from the default values it
 * already holds. fixupExistingDynVars reads the category, response, column, row and tip bird ids
 * into fields and deletes the old block. It then builds fresh CATEGORY, RESPONSE, COLUMN, ROW and
 * TIP variables from those fields and adds them back. addNewDynVars leaves the graph untouched.
 * The tip variable collects every other captured id plus the old tip ids.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used during the processing of bird updates for the V74 to R11 update.
 * 
 *
 */
public class WaterfallDynVarProcessor extends DynVarProcessor {
	/**
	 * These roles are single-valued, so only one default value is read for each. Null means no
	 * value was found.
	 */
	private String categoryBirdId = null;
	private String responseBirdId = null;
	/**
	 * These roles are list-valued and are read from every matching default value. They may be
	 * null, so createDynVars checks them before use.
	 */
	private List<String> columnBirdIds = null;
	private List<String> rowBirdIds = null;
	private List<String> dataTipBirdIds = null;

	@Override
	public void addNewDynVars(GTMLProcessor processor) {
		// ------------------------------------------------------------------------------------------
		// What to do here if there are no bindings??? Don't think we can do anything!!!
		// ------------------------------------------------------------------------------------------
	}

	@Override
	public void fixupExistingDynVars(GTMLProcessor processor) {
		// --------------------------------------------------------------------------------------------
		// Look at all the explicit bindings and add them to our previous... EnumDynVarName.variables.
		// --------------------------------------------------------------------------------------------
		categoryBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
				+ EnumDynVarName.CATEGORY.toString() + "']/DefaultValues/Value");
		responseBirdId = processor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='"
				+ EnumDynVarName.RESPONSE.toString() + "']/DefaultValues/Value");
		columnBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"
				+ EnumDynVarName.COLUMN.toString() + "']/DefaultValues/Value");
		rowBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.ROW.toString()
				+ "']/DefaultValues/Value");
		dataTipBirdIds = processor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='"
				+ EnumDynVarName.TIP.toString() + "']/DefaultValues/Value");

		// The old block is removed only after all fields have been read from it. The rebuilt block
		// is added afterwards.
		processor.removeBlock("StatGraph/Meta/DynVars");

		// --------------------------------------------------------------------------------------------
		// Now all the xml is whacked and we need to create new EnumDynVarName.variables corresponding
		// to the "active".
		// --------------------------------------------------------------------------------------------
		DynVars dynVars = createDynVars();

		processor.addDynVars(dynVars);
		processor.createOrUpdateAttrValue("StatGraph//LayoutPrototypeOverlay2D", "cycleAttrs", null);
	}

	/**
	 * Builds the variables in the order CATEGORY, RESPONSE, COLUMN, ROW, TIP. CATEGORY and
	 * RESPONSE are required and the rest are optional. Every variable except CATEGORY allows
	 * multiple values.
	 */
	private DynVars createDynVars() {
		DynVars dynVars = new DynVars();

		// --------------------------------------------------------
		// CATEGORY
		// --------------------------------------------------------
		DynVar categoryVar = new DynVar();
		categoryVar.setName(EnumDynVarName.CATEGORY);
		categoryVar.setDesc(EnumDynVarDesc.CATEGORY_VAR);
		categoryVar.setRequired(true);
		categoryVar.setAssignedType(EnumDynVarType.CHARACTER);
		categoryVar.setType(EnumDynVarType.CHARACTER);

		if (categoryBirdId != null) {
			DynVarValue categoryValue = new DynVarValue(categoryBirdId);
			categoryVar.addValue(categoryValue);
		}

		dynVars.addDynVar(categoryVar);

		// --------------------------------------------------------
		// RESPONSE
		// --------------------------------------------------------
		DynVar responseVar = new DynVar();
		responseVar.setName(EnumDynVarName.RESPONSE);
		responseVar.setDesc(EnumDynVarDesc.MEASURE_VAR);
		responseVar.setRequired(true);
		responseVar.setAssignedType(EnumDynVarType.NUMERIC);
		responseVar.setType(EnumDynVarType.NUMERIC);
		// Multiple values are allowed, yet at most one is added, because only one response id is
		// read.
		responseVar.setMultipleAllowed(true);

		if (responseBirdId != null) {
			DynVarValue responseValue = new DynVarValue(responseBirdId);
			responseVar.addValue(responseValue);
		}

		dynVars.addDynVar(responseVar);

		// --------------------------------------------------------
		// COLUMN
		// --------------------------------------------------------
		DynVar columnVar = new DynVar();
		columnVar.setName(EnumDynVarName.COLUMN);
		columnVar.setDesc(EnumDynVarDesc.HORIZONTAL_SERIES_VAR);
		columnVar.setRequired(false);
		columnVar.setAssignedType(EnumDynVarType.CHARACTER);
		columnVar.setType(EnumDynVarType.CHARACTER);
		columnVar.setMultipleAllowed(true);

		if ((columnBirdIds != null) && !columnBirdIds.isEmpty()) {
			for (String columnBirdId : columnBirdIds) {
				DynVarValue columnValue = new DynVarValue(columnBirdId);
				columnVar.addValue(columnValue);
			}
		}

		dynVars.addDynVar(columnVar);

		// --------------------------------------------------------
		// ROW
		// --------------------------------------------------------
		DynVar rowVar = new DynVar();
		rowVar.setName(EnumDynVarName.ROW);
		rowVar.setDesc(EnumDynVarDesc.VERTICAL_SERIES_VAR);
		rowVar.setRequired(false);
		rowVar.setAssignedType(EnumDynVarType.CHARACTER);
		rowVar.setType(EnumDynVarType.CHARACTER);
		rowVar.setMultipleAllowed(true);

		if ((rowBirdIds != null) && !rowBirdIds.isEmpty()) {
			for (String rowBirdId : rowBirdIds) {
				DynVarValue rowValue = new DynVarValue(rowBirdId);
				rowVar.addValue(rowValue);
			}
		}

		dynVars.addDynVar(rowVar);

		// --------------------------------------------------------
		// DATA TIPS
		// --------------------------------------------------------
		// Create a full list of data tip bird ids from all the possible locations it could have been put.
		List<String> tipBirdIds = new ArrayList<String>();

		if (categoryBirdId != null) {
			tipBirdIds.add(categoryBirdId);
		}

		if (responseBirdId != null) {
			tipBirdIds.add(responseBirdId);
		}

		if (columnBirdIds != null) {
			tipBirdIds.addAll(columnBirdIds);
		}

		if (rowBirdIds != null) {
			tipBirdIds.addAll(rowBirdIds);
		}

		if (dataTipBirdIds != null) {
			for (String dataTipBirdId : dataTipBirdIds) {
				if (!tipBirdIds.contains(dataTipBirdId)) {
					tipBirdIds.add(dataTipBirdId);
				}
			}
		}

		DynVar tipVar = new DynVar();
		tipVar.setName(EnumDynVarName.TIP);
		tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
		tipVar.setRequired(false);
		tipVar.setType(EnumDynVarType.NUMERIC);
		tipVar.setMultipleAllowed(true);

		// An empty list leaves the tip variable with no values, but the variable is still added to
		// the block.
		if ((tipBirdIds != null) && !tipBirdIds.isEmpty()) {
			for (String tipBirdId : tipBirdIds) {
				DynVarValue tipValue = new DynVarValue(tipBirdId);
				tipVar.addValue(tipValue);
			}
		}

		dynVars.addDynVar(tipVar);

		return dynVars;
	}
}
