/*
 * Converts an old-style forecast query bean into a live-data "forecast" procedural query on the
 * report's data definitions, but only when the source and shipping versions differ. update passes
 * the bean to the inherited convertDataDefinitionToLive and then writes a version-history entry.
 * The forecast-specific work sits in doQuerySpecificConversion. getProcQueryArgs fills a map,
 * keyed by the class constants, with arguments and generated bird ids. The later steps read that
 * map back: building the query, adding synthetic items, result definitions and dynamic variables,
 * and editing the graph's reference line. convert81To82 then runs the 81to82 converters and calls
 * back into convertGraphAndGTML_R2R to rebuild the table columns bound to the converted data
 * definition.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.Item;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.definition.SyntheticItems;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.data.live.query.ArgumentsChildInterface;
import com.ralnoro.bireport.models.data.live.query.ListArgument;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.data.live.query.StringValue;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.names.UniqueNameFactory;
import com.ralnoro.bireport.models.table.Column;
import com.ralnoro.bireport.models.table.Columns;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.convert81to82.ForecastConverter81to82;
import com.ralnoro.bireport.models.version.convert81to82.GTMLProcessingI;
import com.ralnoro.bireport.models.version.convert81to82.SyntheticItemsConverter81to82;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the PQIReportConverter hooks for the query-specific step, the editor property map, the
 * graph type and the visual type. It holds the updater that update passes on, while the other
 * methods receive the updater as a parameter.
 */
public class R11ForecastQueryDtoUpdateListener extends PQIReportConverter implements IReportQueryUpdateListener {
	
	private ReportLogger logger = new ReportLogger(this.getClass().getName());
    
    /**
     * Set once in the constructor and used only by update; doQuerySpecificConversion and
     * getProcQueryArgs get their updater through parameters instead.
     */
    private V74toR11ReportQueryUpdater updater;

    public R11ForecastQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) {
        this.updater = updater;
    }

	/**
	 * Conversion runs only when sourceVersion and shippingVersion differ, so a report already at
	 * the shipping version is left alone. conversionType and the table names are not read here.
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
			UsageVersion shippingVersion) {

		if (!sourceVersion.equals(shippingVersion)) {
			
			convertDataDefinitionToLive(bean, 
					report, updater,
					containerStack);
			// The history entry is written only after convertDataDefinitionToLive returns, so an
			// UpdateException thrown during conversion leaves no transform recorded.
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " convert forecast report from PQI to live", "R11ForecastQueryDtoUpdateListener");
		}
	}
	
	/**
	 * The steps run in a fixed order. The args map must exist before the query, the synthetic
	 * items, the dynvars and the reference line are built, because all of them read ids from it.
	 * Result definitions must be added before addDynvars looks up the "primary" purpose, and
	 * before convertGraphAndGTML_R2R, reached through convert81To82, looks up "primary" and
	 * "dependentVarOutputInfo".
	 */
	@Override
	protected void doQuerySpecificConversion(
			SASReport report, 
			QueryDynaBean queryBean,
			V74toR11ReportQueryUpdater updater,
			List<QueryDynaBean> containerQueryList,
			ParentDataDefinition parentDataDef,
			DataDefinition primaryDataDef) {

		BusinessItems bizItems = parentDataDef.getBusinessItems();
		
        DataSource liveDataSource = PQIConversionHelper.getDataSourceWithId(report, 
        		parentDataDef.getDataSourceReference());
		
		// parentDataDef is passed both as the parent and as the data definition whose business
		// items are searched and extended. birdNameMap is a field not declared in this class; here
		// it maps old column and item names to bird ids.
		Map<String, Object> procQueryArgs = 
			getProcQueryArgs(queryBean, updater, birdNameMap, parentDataDef, parentDataDef, liveDataSource, report);
		
		ProceduralQuery procQuery = generateForecastProceduralQuery(procQueryArgs, parentDataDef);
		// The generated query is attached to the primary data definition, not to the parent that
		// owns the business items.
		primaryDataDef.setProceduralQuery(procQuery);
		
		PluggableQuery pluggableQuery = parentDataDef.getPluggableQuery();
		// Navigation steps are copied up from the pluggable query only when one exists; otherwise
		// the parent's steps stay as they were.
		if (pluggableQuery != null) {
			parentDataDef.setNavigationSteps(pluggableQuery.getNavigationSteps());			
		}
		// Existing relational confidence and baseline items are turned into synthetic items first.
		// The new output-info ids and queued confidence ids from the map are then appended as
		// synthetic items.
		changeDataItemsToSynthetic(bizItems);
		addSyntheticDataItems(procQueryArgs, bizItems);
		// The returned name is that of the dependentVarOutputInfo result definition and becomes
		// the first half of the graph's reference line value.
		String algorithmResultDefName = addResultDefinitions(report, primaryDataDef);
		
		convert81To82(report, parentDataDef);

		addDynvars(report, parentDataDef, procQueryArgs, primaryDataDef);

		// Example: an algorithm result definition named dd12 and a first-forecast-date ref bi7
		// give the reference value "dd12#bi7".
		String refLineXValue = algorithmResultDefName + "#" + procQueryArgs.get(FIRST_FORECAST_DATE_REF);
		editGraphGTML(parentDataDef, refLineXValue);
	}
	
	/**
	 * Keys of the argument map that getProcQueryArgs builds. generateForecastProceduralQuery,
	 * addSyntheticDataItems, addDynvars and doQuerySpecificConversion read values back by these
	 * keys.
	 */
	public static final String TIME_SERIES_REF = "timeSeriesRef";
	public static final String CONFIDENCE_INTERVAL = "confidenceInterval";
	public static final String HORIZON = "horizon";

	/**
	 * Each of these keys maps to a List of BirdArgumentGroup. The independent key is absent when
	 * there are no independent or what-if variables.
	 */
	public static final String DEPENDENT_VARIABLE_GROUPS = "dependentVariableGroups";
	public static final String INDEPENDENT_VARIABLE_GROUPS = "independentVariableGroups";

	public static final String DEPENDENT_VAR_OUTPUT_INFO_GROUP = "dependentVarOutputInfoGroup";
	public static final String ABOUT_OUTPUT_INFO_GROUP = "aboutOutputInfoGroup";
		
	/**
	 * Keys for generated bird ids. Each id becomes a synthetic business item and is referenced
	 * from the output-info argument groups.
	 */
	public static final String DEP_VAR_LABEL_REF = "depVarLabelRef";
	public static final String STATUS_REF = "statusRef";
	public static final String ALGORITHM_REF = "algorithmRef";
	public static final String HORIZON_REF = "horizonRef";
	public static final String FIRST_FORECAST_ROW_REF = "firstForecastRowRef";
	public static final String FIRST_FORECAST_DATE_REF = "firstForecastDateRef";
	public static final String CONTRIBUTING_INDEPENDENT_VARIABLES_REF = "contributingIndependentVariablesRef";
	
	public static final String FORECAST_MODE = "forecastMode";
	
	public static final String ABOUT_OUTPUT_INFO_REF = "aboutOutputInfoRef";
	
	/**
	 * These keys hold lists, not single ids. addSynthToAdd appends one id for each dependent
	 * variable whose confidence item is not already a relational item in the data definition.
	 */
	public static final String CONF_HI_SYNTH_TO_ADD = "confHiSynthToAdd";
	public static final String CONF_LO_SYNTH_TO_ADD = "confLoSynthToAdd";
	
	/**
	 * Builds the "forecast" query with arguments in a fixed order: forecastMode, timeSeries, the
	 * dependentVariables and independentVariables lists, the dependent output-info group,
	 * confidenceInterval, horizon, then the about-output-info group. Entries missing from the map
	 * are skipped, except the mode, time series, confidence and horizon, which are always added.
	 */
	protected ProceduralQuery generateForecastProceduralQuery(
			Map<String, Object> procQueryArgs, ParentDataDefinition parentDataDef) {
		
		ProceduralQuery retval = null;
		
		String timeSeriesRef = (String)procQueryArgs.get(TIME_SERIES_REF);
		// These casts rely on getProcQueryArgs storing a Double for the confidence and an Integer
		// for the horizon. Any other type in the map would throw ClassCastException.
		Double confInterval = (Double)procQueryArgs.get(CONFIDENCE_INTERVAL);
		Integer horizon = (Integer)procQueryArgs.get(HORIZON);
		String forecastMode = (String)procQueryArgs.get(FORECAST_MODE);
		
		List<BirdArgumentGroup> depVarGroups = 
			(List<BirdArgumentGroup>)procQueryArgs.get(DEPENDENT_VARIABLE_GROUPS);
		List<BirdArgumentGroup> indepVarGroups = 
				(List<BirdArgumentGroup>)procQueryArgs.get(INDEPENDENT_VARIABLE_GROUPS);
		
		BirdArgumentGroup depVarOutputInfoGroup = 
				(BirdArgumentGroup)procQueryArgs.get(DEPENDENT_VAR_OUTPUT_INFO_GROUP);
		BirdArgumentGroup aboutOutputInfoGroup = 
			(BirdArgumentGroup)procQueryArgs.get(ABOUT_OUTPUT_INFO_GROUP);
		
	    BirdProceduralQuery forecastProcQuery = new BirdProceduralQuery("forecast");
	    
	    BirdArguments arguments = new BirdArguments(parentDataDef);
	    forecastProcQuery.setArguments(arguments); 
	    
	    arguments.addArgument(BirdSingleArgument.createStringArgument(forecastMode, "forecastMode"));
	    	    
	    arguments.addArgument(BirdSingleArgument.createRefArgument(timeSeriesRef, "timeSeries"));
	    if (depVarGroups != null) {
		    arguments.addArgument(
		    		BirdListArgument.createGroupsListArgument(depVarGroups, "dependentVariables", parentDataDef));
	    }
	    if (indepVarGroups != null) {
		    arguments.addArgument(
		    		BirdListArgument.createGroupsListArgument(indepVarGroups, "independentVariables", parentDataDef));
	    }
	    if (depVarOutputInfoGroup != null) {
	    	arguments.addArgument(depVarOutputInfoGroup);
	    }
	    
	    arguments.addArgument(BirdSingleArgument.createDoubleArgument(confInterval, "confidenceInterval"));
	    arguments.addArgument(BirdSingleArgument.createIntegerArgument(horizon, "horizon"));
	    
	    if (aboutOutputInfoGroup != null) {
	    	arguments.addArgument(aboutOutputInfoGroup);
	    }

		
		retval = forecastProcQuery.generate();
		return retval;
	}
	
	
		
	/**
	 * Reads the old bean's properties and turns them into query arguments, and generates ids for
	 * the output items. It throws UpdateException when the time series, the horizon, or the bird
	 * id of any dependent or independent variable cannot be resolved. It also has side effects: it
	 * formats the time series item, may add synthetic baseline items to dataDef, and may
	 * initialise and advance the updater's bird id generator.
	 */
	protected Map<String, Object> getProcQueryArgs(QueryDynaBean queryBean, 
			V74toR11ReportQueryUpdater updater, Map<String, String> birdNameMap,
			ParentDataDefinition parentDataDef, DataDefinition dataDef, 
			DataSource liveDataSource, SASReport report) {
		
		Map<String, Object> retval = new HashMap<String,Object>();
		
		// Mode precedence is fixed. Any what-if variable makes the mode scenarioAnalysis even if
		// goal-seek variables also exist; goalSeek needs a non-empty gsIndepVars list; with
		// neither the mode stays basic.
		String forecastMode = "basic";
		
		List<String> whatIfVarNameList = updater.getStringListProperty(queryBean, "indepWhatIfVarNames");
		List<String> goalSeekVarNameList = updater.getStringListProperty(queryBean, "gsIndepVars");
		if (!whatIfVarNameList.isEmpty()) {
			forecastMode = "scenarioAnalysis";
		} else if (goalSeekVarNameList != null && !goalSeekVarNameList.isEmpty()) {
			forecastMode = "goalSeek";
		}
		
		retval.put(FORECAST_MODE, forecastMode);	

		// The column name is looked up first, then the name of the hierarchy that contains the
		// column. The conversion aborts only if both lookups miss.
		String timeSeriesBirdId = null;
		String timeSeriesColName = updater.getStringProperty(queryBean, "forecastTimeSeriesColName");
		timeSeriesBirdId = birdNameMap.get(timeSeriesColName);
		if (timeSeriesBirdId == null) {
			String hierarchyName = PQIConversionHelper.findHierarchyContainingColumn(updater, queryBean, timeSeriesColName);
			timeSeriesBirdId = birdNameMap.get(hierarchyName);
		}
		if (timeSeriesBirdId == null) {
			throw new UpdateException("unable to find forecast time series bird id");
		}
		retval.put(TIME_SERIES_REF, timeSeriesBirdId);
		// Applies the format-bin settings to the relational item whose name equals the resolved
		// time series id.
		formatTimeSeriesBusinessItem(timeSeriesBirdId, dataDef);
		
		Double confInterval = updater.getDoubleProperty(queryBean, "confidenceInterval");
		// The confidence level defaults to 0.95 when the bean has none. The horizon has no default
		// and is required.
		if (confInterval == null) {
			confInterval = new Double(0.95);
		}
		retval.put(CONFIDENCE_INTERVAL, confInterval);
		
		Integer horizon = updater.getIntegerProperty(queryBean, "horizon");
		if (horizon == null) {
			throw new UpdateException("unable to find forecast horizon");
		}
		retval.put(HORIZON, horizon);
		
		// Each dependent variable gets a group of refs in this order: the variable,
		// upperConfidence, lowerConfidence, baseline and, in goalSeek mode, the goalSeekData list.
		// The group order matters because convertGraphAndGTML_R2R reads the first child as the
		// variable.
		List<BirdArgumentGroup> depVarGroupList = new ArrayList<BirdArgumentGroup>();
		List<VaeDynaBean> depVarInfoList = updater.getBeanListProperty(queryBean, "depVarNames");
		for (VaeDynaBean depVarInfo : depVarInfoList) {
			BirdArgumentGroup depVarGroup = new BirdArgumentGroup(parentDataDef, "dependentVariableGroup");
			String depVarName = updater.getStringProperty(depVarInfo, "varName");
			String depVarBirdId = birdNameMap.get(depVarName);
			if (depVarBirdId == null) {
				throw new UpdateException("unable to find bird id for dependent variable \"" + depVarName + "\"");
			}
			BirdSingleArgument depVarArg = BirdSingleArgument.createRefArgument(depVarBirdId, "dependentVariable");
			depVarGroup.addArgument(depVarArg);
				
			// Confidence ids are looked up by prefixed name; for example, variable Sales gives
			// ConfHi_Sales. On a miss a fresh "bi" id is taken from the updater's generator, which
			// is created from the report on first use.
			String upperConfName = "ConfHi_" + depVarName;
			String upperConfBirdId = birdNameMap.get(upperConfName);
			if (upperConfBirdId == null) {
				if (updater.getBirdIdGenerator() == null) {
					updater.initBirdIdGenerator(report);
				}
				upperConfBirdId = "bi" + updater.getBirdIdGenerator().getNextUniqueNameIndex();
			}
			// The id is queued for a synthetic item only when dataDef has no relational item of
			// that name, so an existing item is not duplicated. The check runs for looked-up and
			// freshly generated ids alike.
			boolean isPresent = false;
			for (BusinessItemsContentInterface businessItem :
					dataDef.getBusinessItems().getBusinessItemsContentList()) {
				if (businessItem instanceof RelationalDataItem) {
					RelationalDataItem dataItem = (RelationalDataItem) businessItem;
					if (dataItem.getName().equals(upperConfBirdId)) {
						isPresent = true;
					}
				}
			}
			if (!isPresent) {
				addSynthToAdd(retval, CONF_HI_SYNTH_TO_ADD, upperConfBirdId);
			}
			BirdSingleArgument upperConfArg = BirdSingleArgument.createRefArgument(upperConfBirdId, "upperConfidence");
			depVarGroup.addArgument(upperConfArg);
			
			// Mirrors the upper-confidence handling with the ConfLo_ prefix and the
			// CONF_LO_SYNTH_TO_ADD list.
			String lowerConfName = "ConfLo_" + depVarName;
			String lowerConfBirdId = birdNameMap.get(lowerConfName);
			if (lowerConfBirdId == null) {
				if (updater.getBirdIdGenerator() == null) {
					updater.initBirdIdGenerator(report);
				}
				lowerConfBirdId = "bi" + updater.getBirdIdGenerator().getNextUniqueNameIndex();
			}
			isPresent = false;
			for (BusinessItemsContentInterface businessItem :
					dataDef.getBusinessItems().getBusinessItemsContentList()) {
				if (businessItem instanceof RelationalDataItem) {
					RelationalDataItem dataItem = (RelationalDataItem) businessItem;
					if (dataItem.getName().equals(lowerConfBirdId)) {
						isPresent = true;
					}
				}
			}
			if (!isPresent) {
				addSynthToAdd(retval, CONF_LO_SYNTH_TO_ADD, lowerConfBirdId);
			}
			BirdSingleArgument lowerConfArg = BirdSingleArgument.createRefArgument(lowerConfBirdId, "lowerConfidence");
			depVarGroup.addArgument(lowerConfArg);
			
			// Unlike the confidence ids, a new baseline id has its synthetic item added to dataDef
			// straight away instead of being queued in the args map.
			String baselineName = "Baseline_" + depVarName;
			String baselineBirdId = birdNameMap.get(baselineName);
			if (baselineBirdId == null) {
				// baseline may be missing; create an id and a synthetic item for it
				if (updater.getBirdIdGenerator() == null) {
					updater.initBirdIdGenerator(report);
				}
				baselineBirdId = "bi" + updater.getBirdIdGenerator().getNextUniqueNameIndex();
				SyntheticDataItem synth = new SyntheticDataItem();
				synth.setName(baselineBirdId);
				dataDef.getBusinessItems().add(synth);
			}
			BirdSingleArgument baselineArg = BirdSingleArgument.createRefArgument(baselineBirdId, "baseline");
			depVarGroup.addArgument(baselineArg);
			
			// In goalSeek mode every dependent group receives the same gsDepVarFutureVals list
			// read from the query bean, not from depVarInfo. Each bean becomes a point with
			// x=timeVal and y=varVal.
			if (forecastMode.equals("goalSeek")) {
				List<QueryDynaBean> goalSeekFutureVals = (ArrayList<QueryDynaBean>)
					updater.getObjectProperty(queryBean, "gsDepVarFutureVals");
				BirdListArgument futureValListArg = new BirdListArgument(parentDataDef, "goalSeekData");
				for (QueryDynaBean futureValue : goalSeekFutureVals) {
					Double timeValue = updater.getDoubleProperty(futureValue, "timeVal");
					Double variableValue = updater.getDoubleProperty(futureValue, "varVal");
					BirdCoordinateValue coorVal = new BirdCoordinateValue();
					coorVal.setX(timeValue);
					coorVal.setY(variableValue);
					futureValListArg.addItem(coorVal);
				}
				depVarGroup.addArgument(futureValListArg);				
			}
			
			depVarGroupList.add(depVarGroup);
		}
		retval.put(DEPENDENT_VARIABLE_GROUPS, depVarGroupList);
		
		// Plain independent variables and what-if variables end up in one list of
		// independentVariableGroup entries, with the plain ones first. Both kinds get a baseline
		// ref created the same way as for dependent variables.
		List<BirdArgumentGroup> indepVarGroupList = new ArrayList<BirdArgumentGroup>();
		List<String> indepVarNameList = updater.getStringListProperty(queryBean, "indepVarNames");
		if (!indepVarNameList.isEmpty()) {
			for (String indepVarName : indepVarNameList) {
				BirdArgumentGroup indepVarGroup = new BirdArgumentGroup(parentDataDef, "independentVariableGroup");
				String indepVarBirdId = birdNameMap.get(indepVarName);
				if (indepVarBirdId == null) {
					throw new UpdateException("unable to find bird id for independent variable \"" + indepVarName + "\"");
				}
				BirdSingleArgument indepVarArg = BirdSingleArgument.createRefArgument(indepVarBirdId, "independentVariable");
				indepVarGroup.addArgument(indepVarArg);
					
				String baselineName = "Baseline_" + indepVarName;
				String baselineBirdId = birdNameMap.get(baselineName);
				if (baselineBirdId == null) {
					// baseline may be missing; create an id and a synthetic item for it
					if (updater.getBirdIdGenerator() == null) {
						updater.initBirdIdGenerator(report);
					}
					baselineBirdId = "bi" + updater.getBirdIdGenerator().getNextUniqueNameIndex();
					SyntheticDataItem synth = new SyntheticDataItem();
					synth.setName(baselineBirdId);
					dataDef.getBusinessItems().add(synth);
						}
				BirdSingleArgument baselineArg = BirdSingleArgument.createRefArgument(baselineBirdId, "baseline");
				indepVarGroup.addArgument(baselineArg);
								
				// The bounds bean is the first gsConstraints entry whose columnName equals the
				// independent variable's name.
				if (forecastMode.equals("goalSeek")) {
					List<QueryDynaBean> goalSeekBounds =
						(List<QueryDynaBean>) updater.getObjectProperty(queryBean, "gsConstraints");
					QueryDynaBean firstBean = null;
					for (QueryDynaBean boundBean : goalSeekBounds) {
						String beanColumnName = updater.getStringProperty(boundBean, "columnName");
						if (beanColumnName.equals(indepVarName)) {
							firstBean = boundBean;
							break;
						}
					}
					Object upperBound = updater.getObjectProperty(firstBean, "upperBound");
					// A bound stored as a String is left out. Any other value is cast to Double
					// and added as upperBoundData, and likewise below as lowerBoundData.
					if (!(upperBound instanceof String)) {
						Double upperBoundDouble = (Double) upperBound;
						BirdSingleArgument upperBoundArg = 
								BirdSingleArgument.createDoubleArgument(upperBoundDouble, "upperBoundData");
						indepVarGroup.addArgument(upperBoundArg);
					}
					Object lowerBound = updater.getObjectProperty(firstBean, "lowerBound");
					if (!(lowerBound instanceof String)) {
						Double lowerBoundDouble = (Double) lowerBound;
						BirdSingleArgument lowerBoundArg = 
								BirdSingleArgument.createDoubleArgument(lowerBoundDouble, "lowerBoundData");
						indepVarGroup.addArgument(lowerBoundArg);
					}
				}
				
				indepVarGroupList.add(indepVarGroup);
			}
		}
		
		// What-if future values come from a map keyed by variable name. Each variable's beans
		// become (timeVal, varVal) points in its own scenarioAnalysis list.
		if (!whatIfVarNameList.isEmpty()) {
			LinkedHashMap<String, Object> whatIfFutureVals = (LinkedHashMap<String, Object>)
				updater.getObjectProperty(queryBean, "indepWhatIfFutureVals");
			for (String whatIfVarName : whatIfVarNameList) {
				BirdArgumentGroup whatIfVarGroup = new BirdArgumentGroup(parentDataDef, "independentVariableGroup");
				String whatIfBirdId = birdNameMap.get(whatIfVarName);
				if (whatIfBirdId == null) {
					throw new UpdateException("unable to find bird id for independent variable \"" + whatIfVarName + "\"");
				}
				BirdSingleArgument whatIfVarArg = BirdSingleArgument.createRefArgument(whatIfBirdId, "independentVariable");
				whatIfVarGroup.addArgument(whatIfVarArg);
				
				String baselineName = "Baseline_" + whatIfVarName;
				String baselineBirdId = birdNameMap.get(baselineName);
				if (baselineBirdId == null) {
					// baseline may be missing; create an id and a synthetic item for it
					if (updater.getBirdIdGenerator() == null) {
						updater.initBirdIdGenerator(report);
					}
					baselineBirdId = "bi" + updater.getBirdIdGenerator().getNextUniqueNameIndex();
					SyntheticDataItem synth = new SyntheticDataItem();
					synth.setName(baselineBirdId);
					dataDef.getBusinessItems().add(synth);
						}
				BirdSingleArgument baselineArg = BirdSingleArgument.createRefArgument(baselineBirdId, "baseline");
				whatIfVarGroup.addArgument(baselineArg);
				
				BirdListArgument futureValListArg = new BirdListArgument(parentDataDef, "scenarioAnalysisData");
				List<QueryDynaBean> futureValues = (List<QueryDynaBean>) whatIfFutureVals.get(whatIfVarName);
				for (QueryDynaBean futureValue : futureValues) {
					Double timeValue = updater.getDoubleProperty(futureValue, "timeVal");
					Double variableValue = updater.getDoubleProperty(futureValue, "varVal");
					BirdCoordinateValue coorVal = new BirdCoordinateValue();
					coorVal.setX(timeValue);
					coorVal.setY(variableValue);
					futureValListArg.addItem(coorVal);
				}
				whatIfVarGroup.addArgument(futureValListArg);				
					
				indepVarGroupList.add(whatIfVarGroup);
			}			
		}
		
		// The key is stored only when at least one group exists. Otherwise
		// generateForecastProceduralQuery reads null and leaves out the independentVariables
		// argument.
		if (!indepVarGroupList.isEmpty()) {
			retval.put(INDEPENDENT_VARIABLE_GROUPS, indepVarGroupList);
		}
		
		// The eight output ids come from a new generator built from the report, drawn in the fixed
		// order below. It is a separate generator, not the updater's generator used for the
		// confidence and baseline ids above.
		BirdArgumentGroup depVarOutputGroup = new BirdArgumentGroup(parentDataDef, "dependentVarOutputInfo");
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);

		String depVarLabelRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(DEP_VAR_LABEL_REF, depVarLabelRef);

		String statusRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(STATUS_REF, statusRef);
		
		String algorithmRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(ALGORITHM_REF, algorithmRef);
		
		String horizonRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(HORIZON_REF, horizonRef);
		
		String firstForecastRowRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(FIRST_FORECAST_ROW_REF, firstForecastRowRef);
		
		String firstForecastDateRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(FIRST_FORECAST_DATE_REF, firstForecastDateRef);
		
		String contributingIndependentVariablesRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(CONTRIBUTING_INDEPENDENT_VARIABLES_REF, contributingIndependentVariablesRef);
		
		String aboutOutputInfoRef = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		retval.put(ABOUT_OUTPUT_INFO_REF, aboutOutputInfoRef);
		
		// The dependent output-info group references seven of these ids: label, status, algorithm,
		// horizon, first forecast row, first forecast date and contributing independent variables.
		// The about-output-info id goes into its own group below.
		BirdSingleArgument depVarLabelArg = 
				BirdSingleArgument.createRefArgument(depVarLabelRef, "dependentVariableLabel");
		depVarOutputGroup.addArgument(depVarLabelArg);
		
		BirdSingleArgument statusArg = 
				BirdSingleArgument.createRefArgument(statusRef, "status");
		depVarOutputGroup.addArgument(statusArg);
		
		BirdSingleArgument argorithmArg = 
				BirdSingleArgument.createRefArgument(algorithmRef, "algorithm");
		depVarOutputGroup.addArgument(argorithmArg);
		
		BirdSingleArgument horizonArg = 
				BirdSingleArgument.createRefArgument(horizonRef, "horizon");
		depVarOutputGroup.addArgument(horizonArg);
		
		BirdSingleArgument firstForecastRowArg = 
				BirdSingleArgument.createRefArgument(firstForecastRowRef, "firstForecastRow");
		depVarOutputGroup.addArgument(firstForecastRowArg);
		
		BirdSingleArgument firstForecastDateArg = 
				BirdSingleArgument.createRefArgument(firstForecastDateRef, "firstForecastDate");
		depVarOutputGroup.addArgument(firstForecastDateArg);
		
		BirdSingleArgument contributingIndependentVariablesArg = 
				BirdSingleArgument.createRefArgument(contributingIndependentVariablesRef, "contributingIndependentVariables");
		depVarOutputGroup.addArgument(contributingIndependentVariablesArg);
		
		retval.put(DEPENDENT_VAR_OUTPUT_INFO_GROUP, depVarOutputGroup);
		
		BirdArgumentGroup aboutOutputInfoGroup = 
				new BirdArgumentGroup(parentDataDef, "aboutOutputInfoGroup");
		
		BirdSingleArgument aboutOutputInfoArg = 
				BirdSingleArgument.createRefArgument(aboutOutputInfoRef, "aboutOutputInfo");
		aboutOutputInfoGroup.addArgument(aboutOutputInfoArg);
		
		retval.put(ABOUT_OUTPUT_INFO_GROUP, aboutOutputInfoGroup);
		
		return retval;
	}
	
	/**
	 * The confidence interval and baseline items were saved as regular
	 * relational data items in migrated reports. These items need to be
	 * converted to synthetic items for the live data report to be rendered
	 * correctly. The time series item is not changed.
	 * 
	 * Relational data items have a 'Base' property. These items don't have
	 * it, which together with their label suffix is how they are identified.
	 */
	protected void changeDataItemsToSynthetic(BusinessItems bizItems) {
		String UPPER_LABEL_SUFFIX = "(Upper Confidence Interval)";
		String LOWER_LABEL_SUFFIX = "(Lower Confidence Interval)";
		String BASELINE_SUFFIX = "(BaseLine)";
		// Matches are collected in the first loop and replaced in a second one. Removing from
		// bizItemList inside the for-each loop would fail for standard Java lists.
		List<RelationalDataItem> dataItemsToChange = new ArrayList<RelationalDataItem>();
		List<BusinessItemsContentInterface> bizItemList =
				bizItems.getBusinessItemsContentList();
		for (BusinessItemsContentInterface bizItem : bizItemList) {
			if (bizItem instanceof RelationalDataItem) {
				RelationalDataItem dataItem = (RelationalDataItem) bizItem;
				String dataItemBase = dataItem.getBase();
				String dataItemLabel = dataItem.getLabel();
				// Example: an item with no Base labelled "Sales (Upper Confidence Interval)" is
				// matched; the same label on an item that has a Base stays relational.
				if (dataItemBase == null &&
						(dataItemLabel.endsWith(UPPER_LABEL_SUFFIX)
						|| dataItemLabel.endsWith(LOWER_LABEL_SUFFIX)
						|| dataItemLabel.endsWith(BASELINE_SUFFIX))) {
					dataItemsToChange.add(dataItem);
				}
			}
		}		
		for (RelationalDataItem dataItemToChange : dataItemsToChange) {
			// The replacement keeps only the name. It is appended at the end of the list rather
			// than at the old position, so the order of business items changes.
			bizItemList.remove(dataItemToChange);
			SyntheticDataItem syntheticDataItem = new SyntheticDataItem();
			syntheticDataItem.setName(dataItemToChange.getName());
			bizItemList.add(syntheticDataItem);
		}
	}
	
	/**
	 * Appends the id to the list kept under the key, so that every dependent variable's id is
	 * queued.
	 */
	@SuppressWarnings("unchecked")
	private static void addSynthToAdd(Map<String, Object> args, String key, String birdId) {
		// The list is created on first use, so the key stays absent when nothing was queued;
		// addSyntheticDataItems treats that absence as nothing to add.
		List<String> ids = (List<String>) args.get(key);
		if (ids == null) {
			ids = new ArrayList<String>();
			args.put(key, ids);
		}
		ids.add(birdId);
	}
	
	/**
	 * Every relational item whose name equals the time series id gets the formatBin option with
	 * max cardinality 300 and min 150. The 300 matches the timeSeriesFixedBinCardinality editor
	 * property. If no item matches, nothing changes.
	 */
	private void formatTimeSeriesBusinessItem(String timeSeriesBirdId, DataDefinition dataDef) {
		for (BusinessItemsContentInterface businessItem :
				dataDef.getBusinessItems().getBusinessItemsContentList()) {
			if (businessItem instanceof RelationalDataItem) {
				RelationalDataItem dataItem = (RelationalDataItem) businessItem;
				if (dataItem.getName().equals(timeSeriesBirdId)) {
					dataItem.setBinOption("formatBin");
					dataItem.setMaxCardinality(300);	
					dataItem.setMinCardinality(150);
				}
			}
		}
	}
	
	
	/**
	 * Adds one synthetic item for each generated output id present in the map and each queued
	 * confidence id, skipping keys that are absent. The aboutOutputInfoRef item is added without a
	 * null check, as the last one.
	 */
	protected void addSyntheticDataItems(Map<String, Object> procQueryArgs, BusinessItems bizItems) {
		String depVarLabelRef = (String) procQueryArgs.get(DEP_VAR_LABEL_REF);
		String statusRef = (String) procQueryArgs.get(STATUS_REF);
		String algorithmRef = (String) procQueryArgs.get(ALGORITHM_REF);
		String horizonRef = (String) procQueryArgs.get(HORIZON_REF);
		String firstForecastRowRef = (String) procQueryArgs.get(FIRST_FORECAST_ROW_REF);
		String firstForecastDateRef = (String) procQueryArgs.get(FIRST_FORECAST_DATE_REF);
		String contributingIndependentVariablesRef = (String) procQueryArgs.get(CONTRIBUTING_INDEPENDENT_VARIABLES_REF);
		String aboutOutputInfoRef = (String) procQueryArgs.get(ABOUT_OUTPUT_INFO_REF);		
		List<String> confHiSynthToAdd = (List<String>) procQueryArgs.get(CONF_HI_SYNTH_TO_ADD);
		List<String> confLoSynthToAdd = (List<String>) procQueryArgs.get(CONF_LO_SYNTH_TO_ADD);		
		
		List<BusinessItemsContentInterface> bizItemList =
				bizItems.getBusinessItemsContentList();
		if (depVarLabelRef != null) {
			PQIConversionHelper.addSyntheticDataItem(depVarLabelRef, bizItemList);
		}
		if (statusRef != null) {
			PQIConversionHelper.addSyntheticDataItem(statusRef, bizItemList);
		}
		if (algorithmRef != null) {
			PQIConversionHelper.addSyntheticDataItem(algorithmRef, bizItemList);
		}
		if (horizonRef != null) {
			PQIConversionHelper.addSyntheticDataItem(horizonRef, bizItemList);
		}
		if (firstForecastRowRef != null) {
			PQIConversionHelper.addSyntheticDataItem(firstForecastRowRef, bizItemList);
		}
		if (firstForecastDateRef != null) {
			PQIConversionHelper.addSyntheticDataItem(firstForecastDateRef, bizItemList);
		}
		if (contributingIndependentVariablesRef != null) {
			PQIConversionHelper.addSyntheticDataItem(contributingIndependentVariablesRef, bizItemList);
		}
		if (confHiSynthToAdd != null) {
			for (String confHi : confHiSynthToAdd) {
				PQIConversionHelper.addSyntheticDataItem(confHi, bizItemList);
			}
		}
		if (confLoSynthToAdd != null) {
			for (String confLo : confLoSynthToAdd) {
				PQIConversionHelper.addSyntheticDataItem(confLo, bizItemList);
			}
		}
		PQIConversionHelper.addSyntheticDataItem(aboutOutputInfoRef, bizItemList);
	}
	
	/**
	 * With no result definitions, a new primary one takes the data definition's current name, and
	 * the data definition is renamed to a fresh "dd" name. With exactly one, it is marked primary,
	 * and any other count aborts. Two more are then appended, dependentVarOutputInfo and
	 * aboutOutputInfoGroup, and the first one's name is returned.
	 */
	protected String addResultDefinitions(SASReport report, DataDefinition dataDef) {
		// All names here are "dd" followed by this generator's next index, drawn in the order the
		// definitions are created.
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
		
		// a forecast data definition may have at most one existing result definition
		ResultDefinitions resultDefinitions = dataDef.getResultDefinitions();
		
		if (resultDefinitions == null) {
			resultDefinitions = new ResultDefinitions();
			dataDef.setResultDefinitions(resultDefinitions);
			
			ResultDefinition primaryResultDef = new ResultDefinition();
			primaryResultDef.setName(dataDef.getName());
			dataDef.setName("dd" + birdIdGenerator.getNextUniqueNameIndex());
			primaryResultDef.setPurpose("primary");
			resultDefinitions.add(primaryResultDef);
		}
		else {
			if (resultDefinitions.size() != 1) {
				throw new UpdateException("wrong number of ResultDefinitions in forecast data definition");
			}
			
			ResultDefinition resultDef = resultDefinitions.get(0);
			resultDef.setPurpose("primary");
		}
		
		// add a secondary result def with the dependent variable output info.
		ResultDefinition algorithmResultDef = new ResultDefinition();
		String algorithmResultDefName = "dd" + birdIdGenerator.getNextUniqueNameIndex();
		algorithmResultDef.setName(algorithmResultDefName);
		algorithmResultDef.setPurpose("dependentVarOutputInfo");
		resultDefinitions.add(algorithmResultDef);
		
		// dataDefResultDefinitionsList is a field not declared in this class. Only the
		// dependentVarOutputInfo result definition's name is recorded in it.
		dataDefResultDefinitionsList.add(algorithmResultDef.getName());
		
		// add the about output info group
		ResultDefinition aboutOutputInfoResultDef = new ResultDefinition();
		aboutOutputInfoResultDef.setName("dd" + birdIdGenerator.getNextUniqueNameIndex());
		aboutOutputInfoResultDef.setPurpose("aboutOutputInfoGroup");
		resultDefinitions.add(aboutOutputInfoResultDef);
		
		return algorithmResultDefName;
	}

	/**
	 * The LinkedHashMap keeps insertion order: timeSeriesBinOption, measureAxisLayout,
	 * timeSeriesFixedBinCardinality. If the GTML processor finds no measure layout, the whole
	 * conversion aborts with UpdateException rather than returning a partial map.
	 */
	@Override
	protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition parentDataDef, GTMLProcessor gtmlProcessor) {
        Map<String,String> retval = new LinkedHashMap<String,String>();
        
        retval.put("timeSeriesBinOption", "formatBin");
        
        String measureAxisLayout = gtmlProcessor.findMeasureLayout();
        if (measureAxisLayout != null) {
            retval.put("measureAxisLayout", measureAxisLayout);
            
            retval.put("timeSeriesFixedBinCardinality", "300");
            
            return retval;
        }
        
        throw new UpdateException("unable to determine measureAxisLayout editor property");

	}

	/**
	 * Builds five dynamic variables and hands them to a GTML processor for the forecast data
	 * definition's forecasting section. Time and response are required and point at the primary
	 * result definition; group, tip and hidden are optional and carry no values.
	 */
	protected void addDynvars(SASReport report, ParentDataDefinition forecastDataDef, Map<String, Object> procQueryArgs,
			DataDefinition primaryDataDef) {

		GTMLProcessor gtmlProcessor = new GTMLProcessor(report.getVisualElements(), forecastDataDef.getName(), EnumSectionType.FORECASTING);
		String resultDefName = "";
		// If more than one result definition has the primary purpose, the last one in the list is
		// used.
		for (ResultDefinition resultDef : primaryDataDef.getResultDefinitions().getResultDefinitionList()) {
			if (resultDef.getPurpose().equals("primary")) {
				resultDefName = resultDef.getName();
			}
		}

		DynVars dynVars = new DynVars();
		
		DynVar timeVar = new DynVar();
		
		timeVar.setName(EnumDynVarName.TIME);
		timeVar.setDesc(EnumDynVarDesc.TIME_VAR);
		timeVar.setRequired(true);
		timeVar.setAssignedType(EnumDynVarType.ANY);
		timeVar.setType(EnumDynVarType.TIME);
		
		DynVarValue timeValue = new DynVarValue();
		timeValue.setDataDefName(resultDefName);
		
		timeValue.setBizItemName((String) procQueryArgs.get(TIME_SERIES_REF));
		timeVar.addValue(timeValue);
		
		dynVars.addDynVar(timeVar);
		
		DynVar depVar = new DynVar();
		
		depVar.setName(EnumDynVarName.RESPONSE);
		depVar.setDesc(EnumDynVarDesc.RESPONSE_VAR);
		depVar.setRequired(true);
		depVar.setAssignedType(EnumDynVarType.ANY);
		depVar.setType(EnumDynVarType.NUMERIC);
		depVar.setMultipleAllowed(true);
		
		// Only each group's dependentVariable ref becomes a response value, while confidence and
		// baseline refs are skipped. For example, two dependent variables give two response
		// values, which multipleAllowed permits.
		List<Object> depGroups = (List<Object>) procQueryArgs.get(DEPENDENT_VARIABLE_GROUPS);
		for (Object depObj : depGroups) {
			if (depObj instanceof BirdArgumentGroup) {
				BirdArgumentGroup birdArgGroup = (BirdArgumentGroup) depObj;
				for (BirdArgumentInterface argInterface : birdArgGroup.getArgumentList()) {
					if (argInterface instanceof BirdSingleArgument) {
						BirdSingleArgument birdArg = (BirdSingleArgument) argInterface;
						if (birdArg.getPurpose().equals("dependentVariable")) {
							DynVarValue depValue = new DynVarValue();
							
							depValue.setDataDefName(resultDefName);
							depValue.setBizItemName((String) birdArg.getValue().getValue());
							depVar.addValue(depValue);
						}
					}
				}
			}
		}
		
		dynVars.addDynVar(depVar);
		
		DynVar groupVar = new DynVar();
		groupVar.setName(EnumDynVarName.GROUP);
		groupVar.setDesc(EnumDynVarDesc.SUBGROUP_VAR);
		groupVar.setRequired(false);
		groupVar.setType(EnumDynVarType.CHARACTER);
		
		dynVars.addDynVar(groupVar);
		
		DynVar tipVar = new DynVar();
		tipVar.setName(EnumDynVarName.TIP);
		tipVar.setDesc(EnumDynVarDesc.TIP_VAR);
		tipVar.setRequired(false);
		tipVar.setType(EnumDynVarType.NUMERIC);
		tipVar.setMultipleAllowed(true);
		
		dynVars.addDynVar(tipVar);
		
		DynVar hiddenVar = new DynVar();
		hiddenVar.setName(EnumDynVarName.HIDDEN);
		hiddenVar.setDesc(EnumDynVarDesc.HIDDEN_VAR);
		hiddenVar.setRequired(false);
		hiddenVar.setType(EnumDynVarType.CHARACTER);
		hiddenVar.setMultipleAllowed(true);
		
		dynVars.addDynVar(hiddenVar);

		gtmlProcessor.addDynVars(dynVars);

	}

    /**
     * Finds the graph bound to the parent data definition and has the GTML processor rewrite its
     * forecast markup around the reference line x value built in doQuerySpecificConversion.
     */
    public void editGraphGTML(ParentDataDefinition parentDataDef, String refLineXValue) {

        Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(parentDataDef);
        
        GTMLProcessor gtmlProcessor = new GTMLProcessor(graph, null);

        gtmlProcessor.analyzeForecastGTML(refLineXValue);
    }

	/**
	 * These two overrides tell the base converter that its output is a forecast graph shown as a
	 * time series plot.
	 */
	@Override
	protected EnumGraphType getGraphType() {
		return EnumGraphType.forecast;
	}
	
	@Override
	protected String getVisualType() {
		return "TIME_SERIES_PLOT";
	}

	
	
	/**
	 * Runs the 81to82 synthetic-item and forecast converters with one shared name factory seeded
	 * from the report's next unique index. Afterwards it writes the factory's next index back, so
	 * names generated later do not reuse the ones handed out here.
	 */
	private void convert81To82(SASReport report, ParentDataDefinition parentDataDef) {
	
		long nextUniqueIndex = report.getNextUniqueNameIndex();
		// A stored index of zero or less is raised to 1 before the factory is seeded.
		if (nextUniqueIndex <= 0L) {
		    nextUniqueIndex = 1L;
		}
		
		final UniqueNameFactory factory = UniqueNameFactory.getInstance(nextUniqueIndex);
		
		SyntheticItemsConverter81to82 syntheticItemsConverter = new SyntheticItemsConverter81to82(report,
				factory);
		syntheticItemsConverter.convertToSyntheticItems();
		
		ForecastConverter81to82 forecastConverter = new ForecastConverter81to82(report,
				factory);
		
		// The callback routes the forecast converter's graph and GTML step to
		// convertGraphAndGTML_R2R with the same factory, keeping new table names in the same
		// sequence.
		GTMLProcessingI gtml = new GTMLProcessingI() {

			public void convertGraphAndGTML(ProceduralQuery proceduralQuery) {
				convertGraphAndGTML_R2R(proceduralQuery, factory);
			}
			
		};
		
		forecastConverter.convert(parentDataDef, gtml);
		
		report.setNextUniqueNameIndex(factory.peekNextIndex());
	}
	
	/**
	 * Walks up two parents from the query to the parent data definition and two more to the
	 * report. It then rebuilds the columns of every table bound to that data definition, creating
	 * a primary table and a dependent-output table when there are none.
	 */
	public void convertGraphAndGTML_R2R(ProceduralQuery proceduralQuery, UniqueNameFactory factory) {
		
		ParentDataDefinition parentDataDef = (ParentDataDefinition) proceduralQuery.getParent().getParent();
		
		String parentDataDefName = parentDataDef.getName();
		
		SASReport report = (SASReport) parentDataDef.getParent().getParent();
		
		Graph graph = null;
		
		List<Table> tablesToUpdate = new ArrayList<Table>();
		// Tables with the parent's data name are collected for column updates. The graph picked
		// here is overwritten below by the GTML processor's graph.
		for (VisualElement visElem : report.getVisualElements().getVisualElementList()) {
			if (visElem instanceof Graph) {
				Graph graphElem = (Graph) visElem;
				
				if (graphElem.getDataName().equals(parentDataDefName)) {
					graph = graphElem;
				}
				
			} else if (visElem instanceof Table) {
				Table tableElem = (Table) visElem;
				
				if (tableElem.getDataName().equals(parentDataDefName)) {
					tablesToUpdate.add(tableElem);
				}
				
			}
		}
		
		GTMLProcessor gtmlProcessor = new GTMLProcessor(
				report.getVisualElements(), parentDataDefName,
				EnumSectionType.FORECASTING);

		graph = gtmlProcessor.getGraph();
		graph.setApplyDynamicBrushes("yes");
		
		// Result definitions are read from the parent's first child. The dependentVarOutputInfo
		// one also supplies the name of its first synthetic items list, which identifies the label
		// and algorithm items.
		String primaryResDefName = null;
		String depVarsResDefName = null;
		String depVarsSynthItemsName = null;
		for (ResultDefinition resDef : 
				parentDataDef.get(0).getResultDefinitions().getResultDefinitionList()) {
			if (resDef.getPurpose().equals("primary")) {
				primaryResDefName = resDef.getName();
			} else if (resDef.getPurpose().equals("dependentVarOutputInfo")) {
				depVarsResDefName = resDef.getName();
				depVarsSynthItemsName = resDef.getSyntheticItemsNameList().get(0);
			}
		}
		
		String timeSeriesName = null;
		List<String> depVarNames = new ArrayList<String>();
		List<String> indepVarNames = new ArrayList<String>();
		// generateForecastProceduralQuery puts forecastMode first, so while that order is kept,
		// isBasic is settled before the independent baselines below are read.
		boolean isBasic = true;
		
		Arguments args = 
			parentDataDef.get(0).getProceduralQuery().getArguments();
		for (ArgumentsChildInterface arg : args.getArgumentList()) {
			if (arg instanceof Argument) {
				Argument argument = (Argument) arg;
				if (argument.getPurpose().equals("timeSeries")) {
					timeSeriesName =
						((ReferenceValue) argument.getArgumentValue()).getValue();
				} else if (argument.getPurpose().equals("forecastMode")) {
					String forecastMode = 
						((StringValue) argument.getArgumentValue()).getValue();
					if (!forecastMode.equals("basic")) {
						isBasic = false;
					}
				}
			} else if (arg instanceof ListArgument) {
				ListArgument listArg = (ListArgument) arg;
				if (listArg.getPurpose().equals("dependentVariables")) {
					for (ArgumentValueInterface argVal : 
							listArg.getArgumentValueList()) {
						if (argVal instanceof ArgumentGroup) {
							ArgumentGroup argGroup = (ArgumentGroup) argVal;
							// The first child of each dependent group is its dependentVariable
							// ref, matching the order in which getProcQueryArgs builds the group.
							depVarNames.add(
								((ReferenceValue) ((Argument) argGroup.get(0)).getArgumentValue()).getValue());
						}
					}
				} else if (listArg.getPurpose().equals("independentVariables")) {
					for (ArgumentValueInterface argVal : 
							listArg.getArgumentValueList()) {
						if (argVal instanceof ArgumentGroup) {
							ArgumentGroup argGroup = (ArgumentGroup) argVal;
							for (ArgumentGroupChildInterface argGroupChild : argGroup.getArgumentsGroupChildInterfaceList()) {
								if (argGroupChild instanceof Argument) {
									Argument indepArg = (Argument) argGroupChild;
									if (indepArg.getPurpose().equals("independentVariable")) {
										indepVarNames.add(
											((ReferenceValue) indepArg.getArgumentValue()).getValue());
									} else if (indepArg.getPurpose().equals("baseline") &&
											!isBasic) {
										indepVarNames.add(
												((ReferenceValue) indepArg.getArgumentValue()).getValue());
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Synthetic item lists with a root are indexed by that root name, which is how each
		// dependent variable finds its actual, confidence and baseline items. The rootless list
		// named by the output result definition holds the label and algorithm items.
		Map<String,SyntheticItems> synthItemMap = new HashMap<String,SyntheticItems>();
		SyntheticItems depVarsSynthItems = null;
		for (BusinessItemsContentInterface bizItem : 
				parentDataDef.getBusinessItems().getBusinessItemsContentList()) {
			if (bizItem instanceof SyntheticItems) {
				SyntheticItems synthItems = (SyntheticItems) bizItem;
				if (synthItems.getRoot() != null) {
					synthItemMap.put(synthItems.getRoot(), synthItems);
				} else if (synthItems.getName().equals(depVarsSynthItemsName)) {
					depVarsSynthItems = synthItems;
				}
			}
		}
		
		// With no existing tables, two are created, added to the report and listed as the graph's
		// supplemental visuals: one on the primary result and one on the dependent output result,
		// both named by the shared factory.
		if (tablesToUpdate.isEmpty()) {
			if (graph.getSupplementalVisualList() == null) {
				graph.setSupplementalVisualList(new ArrayList<String>());
			}
			
			Table primaryTable = new Table();
			List<String> resDefNameList = new ArrayList<String>();
			resDefNameList.add(primaryResDefName);
			primaryTable.setResultDefinitionList(resDefNameList);
			primaryTable.setDataName(parentDataDefName);
			String primaryTableName = factory.makeName(Table.class);
			primaryTable.setName(primaryTableName);
			graph.getSupplementalVisualList().add(primaryTableName);
			tablesToUpdate.add(primaryTable);
			report.getVisualElements().add(primaryTable);
			
			Table depVarTable = new Table();
			resDefNameList = new ArrayList<String>();
			resDefNameList.add(depVarsResDefName);
			depVarTable.setResultDefinitionList(resDefNameList);
			depVarTable.setDataName(parentDataDefName);
			String depVarTableName = factory.makeName(Table.class);
			graph.getSupplementalVisualList().add(depVarTableName);
			depVarTable.setName(depVarTableName);
			tablesToUpdate.add(depVarTable);
			report.getVisualElements().add(depVarTable);
		}
		
		// Every bound table gets data-width sizing and dynamic brushes, and its columns are
		// replaced entirely based on the result definition it lists, with primary checked first.
		for (Table table : tablesToUpdate) {
			table.setColumnSizing("dataWidth");
			table.setApplyDynamicBrushes("yes");
			// Primary column order is the time series, then for each dependent variable its ref,
			// actual, lower and upper items (plus baseline outside basic mode), then the
			// independent columns.
			if (table.getResultDefinitionList().contains(primaryResDefName)) {
				Columns columns = new Columns();
				Column timeSeriesColumn = new Column();
				timeSeriesColumn.setVariable(timeSeriesName);
				columns.add(timeSeriesColumn);

				for (String depVarName : depVarNames) {
					Column depVarColumn = new Column();
					depVarColumn.setVariable(depVarName);
					columns.add(depVarColumn);
					
					Column depVarActualColumn = new Column();
					Column depVarLowerColumn = new Column();
					Column depVarUpperColumn = new Column();
					Column depVarBaselineColumn = new Column();
					SyntheticItems synthItems = synthItemMap.get(depVarName);
					for (Item item : synthItems.getItemList()) {
						if (item.getPurpose().equals("actual")) {
							depVarActualColumn.setVariable(item.getName());
						} else if (item.getPurpose().equals("lowerConfidence")) {
							depVarLowerColumn.setVariable(item.getName());
						} else if (item.getPurpose().equals("upperConfidence")) {
							depVarUpperColumn.setVariable(item.getName());
						} else if (item.getPurpose().equals("baseline")) {
							depVarBaselineColumn.setVariable(item.getName());
						}
					}
					columns.add(depVarActualColumn);
					columns.add(depVarLowerColumn);
					columns.add(depVarUpperColumn);
					if (!isBasic) {
						columns.add(depVarBaselineColumn);
					}
				}
				
				for (String indepVarName : indepVarNames) {
					Column column = new Column();
					column.setVariable(indepVarName);
					columns.add(column);
				}
				
				table.setColumns(columns);
			} else if (table.getResultDefinitionList().contains(depVarsResDefName)) {
				Columns columns = new Columns();
				Column depVarLabelColumn = new Column();
				Column algorithmColumn = new Column();
				for (Item item : depVarsSynthItems.getItemList()) {
					if (item.getPurpose().equals("dependentVariableLabel")) {
						depVarLabelColumn.setVariable(item.getName());
					} else if (item.getPurpose().equals("algorithm")) {
						algorithmColumn.setVariable(item.getName());
					}
				}
				columns.add(depVarLabelColumn);
				columns.add(algorithmColumn);
				
				table.setColumns(columns);
			}
		}
	}
}
