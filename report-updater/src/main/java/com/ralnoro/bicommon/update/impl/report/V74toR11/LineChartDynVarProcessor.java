/*
 * Migrates a line chart's graph markup so that its data roles are held as dynamic variables.
 * addNewDynVars reads role ids from the plot layout, and fixupExistingDynVars reads them from an
 * existing DynVars block. Both then call createDynVars, which reads those ids from the instance
 * fields, so the fields must be set before the call. addNewDynVars never sets dataTipBirdIds or
 * keyFrameBirdId, so those fields keep whatever an earlier fixup call on the same instance stored,
 * or null on a fresh instance. Both entry points finish by adjusting plot attributes and adding a
 * KEY_FRAME animation block.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LineChartDynVarProcessor extends DynVarProcessor {

	/**
	 * X-axis data item id. When it is null, the CATEGORY variable gets no value and the id is left
	 * out of the tip list.
	 */
	private String categoryBirdId = null;
	private List<String> responseBirdIds = null;
	private List<String> columnBirdIds = null;
	private List<String> rowBirdIds = null;
	private String groupBirdId = null;
	/**
	 * Only fixupExistingDynVars sets this. The ids are appended after all role ids in the TIP
	 * variable.
	 */
	private List<String> dataTipBirdIds = null;
	/**
	 * Only fixupExistingDynVars sets this. It becomes the sole value of KEY_FRAME.
	 */
	private String keyFrameBirdId = null;
	
	public LineChartDynVarProcessor() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addNewDynVars(final GTMLProcessor gtmlProcessor) {
		// collect existing roles	
		categoryBirdId = gtmlProcessor.getAttr("StatGraph//SeriesPlot/@x");
		// The lattice path below is tried only when this prototype-overlay path yields null or an
		// empty list.
		responseBirdIds = gtmlProcessor.getElementValues("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot/YVars/Value");
		if (responseBirdIds == null || responseBirdIds.isEmpty()) {
			// look for LayoutLattice
			responseBirdIds = gtmlProcessor.getElementValues("StatGraph/LayoutLattice/Cell/LayoutOverlay/SeriesPlot/YVars/Value");
		}
		// The "//" step matches ColumnVars at any depth under StatGraph, not only inside
		// LayoutDataMatrix.
		columnBirdIds = gtmlProcessor.getElementValues("StatGraph//ColumnVars/Value");
		rowBirdIds = gtmlProcessor.getElementValues("StatGraph//RowVars/Value");
		groupBirdId = gtmlProcessor.getAttr("StatGraph//SeriesPlot/@group");
		
		// update dynvars
		final DynVars dynVars = createDynVars();
		// All ids must be read before this point. The steps below overwrite the x and group
		// attributes with role names and delete YVars, so reading afterwards would return role
		// names or nothing.
		gtmlProcessor.addDynVars(dynVars);

		// update visual vars
		gtmlProcessor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "rowVars", "ROW");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "columnVars", "COLUMN");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "includeMissingClass", "true");
		// x now names the CATEGORY role instead of a data item id; group, tip and responseVars
		// follow the same pattern.
		gtmlProcessor.createOrUpdateAttrValue("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot", "x", "CATEGORY");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot", "group", "GROUP");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot", "tip", "TIP");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot", "responseVars", "RESPONSE");
		// The response ids now live in the RESPONSE variable and are referenced through
		// responseVars, so the per-plot YVars list is dropped.
		gtmlProcessor.removeBlock("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/SeriesPlot/YVars");
		gtmlProcessor.createOrUpdateAttrValue("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/XAxisOpts", "type", null);
		gtmlProcessor.removeBlock("StatGraph/LayoutDataMatrix/LayoutPrototypeOverlay2D/XAxisOpts/TimeOpts");
		gtmlProcessor.removeBlock("StatGraph/OverviewAxis/SeriesPlot");
		gtmlProcessor.removeBlock("StatGraph/OverviewAxis/SeriesPlot/YVars");
		
		// update animation
		gtmlProcessor.createOrUpdateAnimationBlock("KEY_FRAME");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fixupExistingDynVars(final GTMLProcessor gtmlProcessor) {
		// collect existing roles	
		categoryBirdId = gtmlProcessor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.CATEGORY.toString() + "']/DefaultValues/Value");
		// Every DynVar described as MEASURE_VAR contributes its values, so the same id can appear
		// more than once.
		responseBirdIds = gtmlProcessor.getElementValues("StatGraph/Meta/DynVars/DynVar[@description='MEASURE_VAR']/DefaultValues/Value");
		// Removes duplicates while keeping first-seen order, e.g. [a, b, a] becomes [a, b]. The
		// list returned by the processor is refilled in place, so it must be modifiable.
		if (responseBirdIds != null) {
			Set<String> idSet = new LinkedHashSet<String>();
			idSet.addAll(responseBirdIds);
			responseBirdIds.clear();
			responseBirdIds.addAll(idSet);
		}
		// Only when no measure variables yield ids is the variable named RESPONSE read instead.
		if (responseBirdIds == null || responseBirdIds.isEmpty()) {
			// support RESPONSE
			responseBirdIds = gtmlProcessor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.RESPONSE.toString() + "']/DefaultValues/Value");
		}
		columnBirdIds = gtmlProcessor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.COLUMN.toString() + "']/DefaultValues/Value");
		rowBirdIds = gtmlProcessor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.ROW.toString() + "']/DefaultValues/Value");
		groupBirdId = gtmlProcessor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.GROUP.toString() + "']/DefaultValues/Value");
		dataTipBirdIds = gtmlProcessor.getElementValues("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.TIP.toString() + "']/DefaultValues/Value");
		keyFrameBirdId = gtmlProcessor.getElementValue("StatGraph/Meta/DynVars/DynVar[@name='" + EnumDynVarName.KEY_FRAME.toString() + "']/DefaultValues/Value");
		
		// replace dynvars to support changes
		gtmlProcessor.removeBlock("StatGraph/Meta/DynVars");
		// The old DynVars block has just been removed, so this rebuilt block replaces it entirely
		// rather than sitting beside it.
		final DynVars dynVars = createDynVars();
		gtmlProcessor.addDynVars(dynVars);

		// fixup existing visual vars
		gtmlProcessor.createOrUpdateAttrValue("StatGraph//LayoutDataMatrix", "includeMissingClass", "true");
		// Unlike addNewDynVars, this matches XAxisOpts at any depth and leaves the axis type and
		// other plot attributes untouched.
		gtmlProcessor.removeBlock("StatGraph//XAxisOpts/TimeOpts");
		
		// update animation
		gtmlProcessor.createOrUpdateAnimationBlock("KEY_FRAME");
	}
	
	/**
	 * Builds eight variables in a fixed order: CATEGORY, RESPONSE, GROUP, COLUMN, ROW, TIP,
	 * KEY_FRAME, HIDDEN. A null or empty field yields a variable with no values. Only CATEGORY and
	 * RESPONSE are marked required.
	 */
	private DynVars createDynVars() {
		final DynVars dynVars = new DynVars();

		final DynVar categoryVar = new DynVar();
		categoryVar.setName(EnumDynVarName.CATEGORY);
		categoryVar.setDesc(EnumDynVarDesc.CATEGORY_VAR);
		categoryVar.setRequired(true);
		categoryVar.setAssignedType(EnumDynVarType.CHARACTER);
		categoryVar.setType(EnumDynVarType.CHARACTER);
		if (categoryBirdId != null) {
			final DynVarValue categoryValue = new DynVarValue(categoryBirdId);
			categoryVar.addValue(categoryValue);
		}		
		dynVars.addDynVar(categoryVar);
		
		final DynVar responseVar = new DynVar();
		responseVar.setName(EnumDynVarName.RESPONSE);
		responseVar.setDesc(EnumDynVarDesc.MEASURE_VAR);
		responseVar.setRequired(true);
		responseVar.setAssignedType(EnumDynVarType.NUMERIC);
		responseVar.setType(EnumDynVarType.NUMERIC);
		// Each response id becomes its own value, in list order.
		responseVar.setMultipleAllowed(true);
		if (responseBirdIds != null && !responseBirdIds.isEmpty()) {
			for (final String responseBirdId : responseBirdIds) {
				final DynVarValue responseValue = new DynVarValue(responseBirdId);
				responseVar.addValue(responseValue);
			}
		}
		dynVars.addDynVar(responseVar);
		
		final DynVar groupVar = new DynVar();
		groupVar.setName(EnumDynVarName.GROUP);
		groupVar.setDesc(EnumDynVarDesc.SUBGROUP_VAR);
		groupVar.setRequired(false);
		groupVar.setAssignedType(EnumDynVarType.CHARACTER);
		groupVar.setType(EnumDynVarType.CHARACTER);
		if (groupBirdId != null) {
			final DynVarValue groupValue = new DynVarValue(groupBirdId);
			groupVar.addValue(groupValue);
		}		
		dynVars.addDynVar(groupVar);
		
		final DynVar columnVar = new DynVar();
		columnVar.setName(EnumDynVarName.COLUMN);
		columnVar.setDesc(EnumDynVarDesc.HORIZONTAL_SERIES_VAR);
		columnVar.setRequired(false);
		columnVar.setAssignedType(EnumDynVarType.CHARACTER);
		columnVar.setType(EnumDynVarType.CHARACTER);
		columnVar.setMultipleAllowed(true);
		if (columnBirdIds != null && !columnBirdIds.isEmpty()) {
			for (final String columnBirdId : columnBirdIds) {
				final DynVarValue columnValue = new DynVarValue(columnBirdId);
				columnVar.addValue(columnValue);
			}
		}
		dynVars.addDynVar(columnVar);
		
		final DynVar rowVar = new DynVar();
		rowVar.setName(EnumDynVarName.ROW);
		rowVar.setDesc(EnumDynVarDesc.VERTICAL_SERIES_VAR);
		rowVar.setRequired(false);
		rowVar.setAssignedType(EnumDynVarType.CHARACTER);
		rowVar.setType(EnumDynVarType.CHARACTER);
		rowVar.setMultipleAllowed(true);
		if (rowBirdIds != null && !rowBirdIds.isEmpty()) {
			for (final String rowBirdId : rowBirdIds) {
				final DynVarValue rowValue = new DynVarValue(rowBirdId);
				rowVar.addValue(rowValue);
			}
		}
		dynVars.addDynVar(rowVar);
		
		// Concatenates ids in the order category, responses, columns, rows, group, existing tips,
		// with no duplicate removal. For example, category c, responses r1 and r2, and group g
		// with nothing else give [c, r1, r2, g].
		final List<String> tipBirdIds = new ArrayList<String>();
		if (categoryBirdId != null) {
			tipBirdIds.add(categoryBirdId);
		}
		if (responseBirdIds != null) {
			tipBirdIds.addAll(responseBirdIds);
		}
		if (columnBirdIds != null) {
			tipBirdIds.addAll(columnBirdIds);
		}
		if (rowBirdIds != null) {
			tipBirdIds.addAll(rowBirdIds);
		}
		if (groupBirdId != null) {
			tipBirdIds.add(groupBirdId);
		}
		if (dataTipBirdIds != null) {
			tipBirdIds.addAll(dataTipBirdIds);
		}
		
		final DynVar tipVar = new DynVar();
		tipVar.setName(EnumDynVarName.TIP);
		tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
		tipVar.setRequired(false);
		tipVar.setType(EnumDynVarType.NUMERIC);
		tipVar.setMultipleAllowed(true);
		if (tipBirdIds != null && !tipBirdIds.isEmpty()) {
			for (final String tipBirdId : tipBirdIds) {
				final DynVarValue tipValue = new DynVarValue(tipBirdId);
				tipVar.addValue(tipValue);
			}
		}
		dynVars.addDynVar(tipVar);
		
		final DynVar keyFrameVar = new DynVar();
		keyFrameVar.setName(EnumDynVarName.KEY_FRAME);
		keyFrameVar.setDesc(EnumDynVarDesc.ANIMATION);
		keyFrameVar.setRequired(false);
		keyFrameVar.setType(EnumDynVarType.TIME);
		// KEY_FRAME holds at most one value, taken from keyFrameBirdId.
		keyFrameVar.setMultipleAllowed(false);
		if (keyFrameBirdId != null) {
			final DynVarValue animationValue = new DynVarValue(keyFrameBirdId);
			keyFrameVar.addValue(animationValue);
		}
		dynVars.addDynVar(keyFrameVar);
		
		// HIDDEN is always added with no values.
		final DynVar hiddenVar = new DynVar();
		hiddenVar.setName(EnumDynVarName.HIDDEN);
		hiddenVar.setDesc(EnumDynVarDesc.HIDDEN_VAR);
		hiddenVar.setRequired(false);
		hiddenVar.setType(EnumDynVarType.CHARACTER);
		hiddenVar.setMultipleAllowed(true);
		dynVars.addDynVar(hiddenVar);
		
		return dynVars;
	}
}
