package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.util.UsageVersion;

import java.util.List;
import java.util.Map;

/**
 * 
 *  Listener to update query DTO for histogram V74 -> R11 update.
 *  
 */
public class R11HistogramQueryDtoUpdateListener extends PQIReportConverter 
	 implements IReportQueryUpdateListener{
	private V74toR11ReportQueryUpdater updater;
	private ReportLogger logger = new ReportLogger(getClass().getName());
	public R11HistogramQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) 
	{ 
		this.updater = updater; 
	}

	/**
	 * Update the query structure within the report for the new version.
	 */
	@Override
	public void update(
			int conversionType,  
			SASReport report, 
			List<QueryDynaBean> containerStack, 
			QueryDynaBean bean,
			String oldTableName, 
			String newTableName,
			UsageVersion sourceVersion,
			UsageVersion shippingVersion)
	{
		// Conversion runs only when the source and shipping versions differ. When they are equal,
		// the report is left untouched and no transform is recorded.
		if (!sourceVersion.equals(shippingVersion))
		{
			// converting to live
			convertDataDefinitionToLive(bean, report, updater, containerStack);
			// The transform is recorded only after the data definition has been converted, so the
			// history entry follows the change it describes.
			VersionHistoryUtils.addTransform(report,
					sourceVersion.toString(),
					shippingVersion.toString(),
                  "",
					" convert histogram report from PQI to live",
					"R11HistogramQueryDtoUpdateListener");
		}
	}

	@Override
	protected void doQuerySpecificConversion(
			SASReport report,
            QueryDynaBean bean, 
            V74toR11ReportQueryUpdater updater,
			List<QueryDynaBean> containerStack, 
			ParentDataDefinition histogramDataDef, 
			DataDefinition primaryDataDef)
	{
		// Retrieve the data source associated with the live histogram data definition
		DataSource liveDataSource = PQIConversionHelper.getDataSourceWithId(report, histogramDataDef.getDataSourceReference());
		
		// Retrieve all of the bizItem IDs associated with the histogram query.  The first entry in 
		// the array is the ID associated with the aggregated measure.  The second entry is the ID
		// associated with the bin-count update variable.  The third and fourth entries store the lower- and 
		// upper-bound qualifiers associated with the histogram, respectively.  Note that the third and
		// fourth entries might be null if the histogram has no bounds.
		String[] birdIds = extractBirdIds(bean, updater, containerStack, histogramDataDef.getBusinessItems(), histogramDataDef, liveDataSource);
		// The slots come from the index constants below. Only the lower and upper bound slots are
		// documented as null when the histogram has no bounds.
		String aggMeasureRef = birdIds[AGG_MEASURE_REF];
		String inputVarRef = birdIds[INPUT_VAR_REF];
		String lowerBoundRef = birdIds[LOWER_BOUND_REF];
		String upperBoundRef = birdIds[UPPER_BOUND_REF];
		
		// Retrieve the bin count value
		Integer binCount = extractBinCount(bean, updater);
		// The argument refs are used exactly as extracted. A null bound ref just omits that
		// argument.
		ProceduralQuery procQuery = generateHistogramProceduralQuery(aggMeasureRef, binCount, inputVarRef, lowerBoundRef, upperBoundRef, histogramDataDef);
		
		//set the procedural query onto the data definition
        primaryDataDef.setProceduralQuery(procQuery);
		
		// want to translate <minRange> and <maxRange> precomputed data items to our new synthetics
		PQIConversionHelper.changeBoundsDataItemsToSynthetic(histogramDataDef.getBusinessItems());
		
		// This runs last, after the procedural query is set and the bound items are made
		// synthetic, and reuses the same birdIds array.
		addDynVars(report, histogramDataDef, birdIds, primaryDataDef);
	}
	
	protected ProceduralQuery generateHistogramProceduralQuery(
			String aggMeasureRef, 
			Integer binCount, 
			String inputVarRef, 
			String lowerBoundRef, 
			String upperBoundRef, 
			ParentDataDefinition parentDataDef)
	{
		// Stays null unless generate() returns a query.
		ProceduralQuery retval = null;
		
		// create a new histogram proc-query
		BirdProceduralQuery histogramProcQuery = new BirdProceduralQuery("histogram");
		
		// create a BirdArguments container
		BirdArguments arguments = new BirdArguments(parentDataDef);
		// The container is attached first, then filled. The order of the addArgument calls below
		// fixes the argument order: aggregatedMeasure, binCount, binType, inputVariable,
		// lowerBound, upperBound.
		histogramProcQuery.setArguments(arguments);
		
		// <aggregatedMeasure>, add it first
		arguments.addArgument(
				BirdSingleArgument.createRefArgument(
						aggMeasureRef, 
						"aggregatedMeasure"));
		
		// <binCount> and <binType>, if present
		if (binCount.intValue() != -1)
		{
			// A bin count of -1 means none was given. In that case both binCount and binType are
			// left out, since binType is only paired with an explicit count.
			arguments.addArgument(
					BirdSingleArgument.createIntegerArgument(
							binCount, 
							"binCount"));
			arguments.addArgument(
					BirdSingleArgument.createStringArgument(
							"dataBinEdges", 
							"binType"));
		}
		
		// <inputVariable>
		arguments.addArgument(
				BirdSingleArgument.createRefArgument(
						inputVarRef, 
						"inputVariable"));
		
		// add in the lower and upper bounds, if present
		if (lowerBoundRef != null)
		{
			// Each bound is added independently, so a histogram with only one bound gets only that
			// argument.
			arguments.addArgument(
					BirdSingleArgument.createRefArgument(
							lowerBoundRef, 
							"lowerBound"));
		}
		if (upperBoundRef != null)
		{
			arguments.addArgument(
					BirdSingleArgument.createRefArgument(
							upperBoundRef, 
							"upperBound"));
		}
		
		retval = histogramProcQuery.generate();
		return retval;
	}
	
	/**
	 * Extract the birdIds associated with each argument in a histogram proc query.  
	 * Return an array containing these bird IDs.  The first entry in the array is 
	 * the ID associated with the aggregated measure.  The second entry is the ID
	 * associated with the bin-count update variable.  The third and fourth entries 
	 * store the lower- and upper-bound qualifiers associated with the histogram, 
	 * respectively. Note that the third and fourth entries might be null if the 
	 * histogram has no bounds.
	 */
	protected String[] extractBirdIds(
			QueryDynaBean queryBean, 
			V74toR11ReportQueryUpdater updater, 
			List<QueryDynaBean> containerStack, 
			BusinessItems bizItems, 
			ParentDataDefinition parentDataDef, 
			DataSource liveDataSource)
	{
		// The four-element layout must match AGG_MEASURE_REF, INPUT_VAR_REF, LOWER_BOUND_REF and
		// UPPER_BOUND_REF. A slot with no match stays null.
		String[] retval = new String[4]; // {aggMeasureId, inputVarId, lowerBoundId, upperBoundId}
			
		final List<BusinessItemsContentInterface> bizItemsList = bizItems.getBusinessItemsContentList();
		for (BusinessItemsContentInterface bizItem : bizItemsList)
		{
			// Business items that are not RelationalDataItem are skipped entirely.
			if (bizItem instanceof RelationalDataItem)
			{
				final RelationalDataItem dataItem = (RelationalDataItem) bizItem;
				String dataItemName = dataItem.getName();
				String dataItemBase = dataItem.getBase();
				String aggregation = dataItem.getAggregation();
				
				// An item with no aggregation counts as the aggregated measure only if its base
				// resolves to a predefined source item. If several match, the last one wins.
				if (aggregation == null)
				{
					// Check if this data item corresponds to the aggregated measure
					if (isBasePredefinedDataItem(dataItemBase, liveDataSource))
					{
						retval[AGG_MEASURE_REF] = dataItemName;
					}
				}
				else if (aggregation.equals("min"))
				{
					// "min" maps to the lower bound and "max" to the upper bound. A repeated
					// aggregation overwrites the earlier match.
					retval[LOWER_BOUND_REF] = dataItemName;
				}
				else if (aggregation.equals("max"))
				{
					retval[UPPER_BOUND_REF] = dataItemName;
				}
				else
				{
					// unknown option
					final String msg = "unable to extract bird ids from Histogram BusinessItems list";
					// Any other aggregation is logged and recorded as an error on the data
					// definition. The loop continues, and that item fills no slot.
					logger.debug(MessageHolder.getLogPrefix() + msg);
					MessageHolder.error(parentDataDef, msg);
				}
			}
		}
		
		// If bin count update variable is present, find its matching bird id
		final QueryDynaBean parameterBean = (QueryDynaBean) updater.getBeanProperty(queryBean, "parameter");
		// The input variable comes only from parameter, then variable, then its alias, looked up
		// in birdNameMap. If any step is missing, INPUT_VAR_REF stays null.
		if (parameterBean != null)
		{
			final QueryDynaBean variableBean = (QueryDynaBean) updater.getBeanProperty(parameterBean, "variable");
			if (variableBean != null)
			{
				String alias = updater.getStringProperty(variableBean, "alias");
				if (birdNameMap != null)
				{
					retval[INPUT_VAR_REF] = birdNameMap.get(alias);
				}
			}
		}
		
		// Return bizItem ids.
		return retval;
	}
	
	protected Integer extractBinCount(QueryDynaBean bean, V74toR11ReportQueryUpdater updater)
	{
		return updater.getIntegerProperty(bean, "binCount");
	}
	
	private boolean isBasePredefinedDataItem(String dataItemBase, DataSource liveDataSource)
	{
		boolean retval = false;
		// A base that cannot be found in the live data source is treated as not predefined.
		DataItem dataItem = PQIConversionHelper.getDataItemFromDataSource(liveDataSource, dataItemBase);
		if (dataItem != null)
		{
			retval = dataItem instanceof SourcePredefinedDataItem;
		}
		return retval;
	}

	@Override
	protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition unused1, GTMLProcessor unused2) {
		return defaultEditorPropertiesMap();
	}

	/**
	 * Index positions into the array returned by extractBirdIds.
	 */
	public static final int AGG_MEASURE_REF = 0;
	public static final int INPUT_VAR_REF = 1;
	public static final int LOWER_BOUND_REF = 2;
	public static final int UPPER_BOUND_REF = 3;

	
	private void addDynVars(SASReport report, ParentDataDefinition histogramDataDef, String[] birdIds, DataDefinition primaryDataDef)
	{
		GTMLProcessor gtmlProcessor = new GTMLProcessor(report.getVisualElements(), histogramDataDef.getName(), EnumSectionType.HISTOGRAM);
		String resultDefName = "";
		// Locate primary result definition
		for (ResultDefinition resultDef : primaryDataDef.getResultDefinitions().getResultDefinitionList())
		{
			// If several result definitions have purpose "primary", the last one is used. If none
			// does, the DynVarValues carry an empty name.
			if (resultDef.getPurpose().equals("primary"))
			{
				resultDefName = resultDef.getName();
			}
		}
		
		// DynVars
		DynVars dynVars = new DynVars();
		// <DynVar required="true" name="X" desc="X_VAR" assignedtype="N" type="N">
		DynVar xVar = new DynVar();
		// X is bound to the input variable and Y to the aggregated measure, both numeric and
		// required.
		xVar.setName(EnumDynVarName.X);
		xVar.setDesc(EnumDynVarDesc.X_VAR);
		xVar.setRequired(true);
		xVar.setAssignedType(EnumDynVarType.NUMERIC);
		xVar.setType(EnumDynVarType.NUMERIC);
		//   <DynVarValue resultDefName="rdeResult0" bizItemName="BDI0"/>
		DynVarValue xValue = new DynVarValue();
		xValue.setDataDefName(resultDefName);
		xValue.setBizItemName(birdIds[INPUT_VAR_REF]);
		xVar.addValue(xValue);
		dynVars.addDynVar(xVar);
		
		// <DynVar required="true" name="Y" desc="Y_VAR" assignedtype="N" type="N">
		DynVar yVar = new DynVar();
		yVar.setName(EnumDynVarName.Y);
		yVar.setDesc(EnumDynVarDesc.Y_VAR);
		yVar.setRequired(true);
		yVar.setAssignedType(EnumDynVarType.NUMERIC);
		yVar.setType(EnumDynVarType.NUMERIC);
		//   <DynVarValue resultDefName="rdeResult0" bizItemName="BDI1"/>
		DynVarValue yValue = new DynVarValue();
		yValue.setDataDefName(resultDefName);
		yValue.setBizItemName(birdIds[AGG_MEASURE_REF]);
		yVar.addValue(yValue);
		dynVars.addDynVar(yVar);
		
		// <DynVar required="false" name="TIP" desc="TIP_VAR" type="N" assignedtype="" multipleallowed="true">
		DynVar tipVar = new DynVar();
		tipVar.setName(EnumDynVarName.TIP);
		tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
		tipVar.setRequired(false);
		tipVar.setType(EnumDynVarType.NUMERIC);
		// TIP always gets three values: the aggregated measure, the lower bound and the upper
		// bound. The bound values are added whether or not the bound IDs were found.
		tipVar.setMultipleAllowed(true);
		//   <DynVarValue resultDefName="rdeResult0" bizItemName="QB1"/>
		DynVarValue aggMeasureValue = new DynVarValue();
		aggMeasureValue.setDataDefName(resultDefName);
		aggMeasureValue.setBizItemName(birdIds[AGG_MEASURE_REF]);
		tipVar.addValue(aggMeasureValue);
		//   <DynVarValue resultDefName="rdeResult0" bizItemName="QB2"/>
		DynVarValue lowerBoundValue = new DynVarValue();
		lowerBoundValue.setDataDefName(resultDefName);
		lowerBoundValue.setBizItemName(birdIds[LOWER_BOUND_REF]);
		tipVar.addValue(lowerBoundValue);
		//   <DynVarValue resultDefName="rdeResult0" bizItemName="QB3"/>
		DynVarValue upperBoundValue = new DynVarValue();
		upperBoundValue.setDataDefName(resultDefName);
		upperBoundValue.setBizItemName(birdIds[UPPER_BOUND_REF]);
		tipVar.addValue(upperBoundValue);
		dynVars.addDynVar(tipVar);
		
		// DynVars are added before the axis attributes are adjusted.
		gtmlProcessor.addDynVars(dynVars);
		
		// adjust the histogram X and Y axis attributes
		gtmlProcessor.adjustHistogramXAndYAttrs();
	}
	
	@Override
	protected EnumGraphType getGraphType() {
		return EnumGraphType.histogram;
	}

	@Override
	protected String getVisualType() {
		return "HISTOGRAM";
	}
}
