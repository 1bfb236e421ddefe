/*
 * Converts a heat-map query bean into a live data definition whose primary data definition carries
 * a generated "heatMap" procedural query. One conversion builds the row, column and
 * variableOutputInfo argument groups and their synthetic data items, resolves the weight
 * reference, and checks that both axes share one bin count. It then rewrites the business items,
 * adds a variableOutputInfo result definition, copies navigation steps and adds heat-map entries
 * to the graph's GTML. Instance fields carry state between these steps, so the call order inside
 * doQuerySpecificConversion matters: later steps and createEditorPropertiesMap read values set by
 * earlier ones.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are overwritten by each doQuerySpecificConversion run, so an instance holds the state of
 * its most recent conversion.
 */
public class R11HeatMapQueryDtoUpdateListener extends PQIReportConverter implements IReportQueryUpdateListener {

	/**
	 * Supplied at construction and used for most bean property reads, including in methods that
	 * also receive an updater parameter.
	 */
	private V74toR11ReportQueryUpdater updater;

	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	/**
	 * Stays 0 until buildHeatmapQuery reads the row bin count; createEditorPropertiesMap treats 0
	 * as "no query built yet".
	 */
	private int binCount = 0;
	/**
	 * Name of the first result definition, set by heatmapUpdateResultDefinitions and read by the
	 * GTML and editor-property steps.
	 */
	private String primaryResultDefinition = null;
	/**
	 * A "dd"-prefixed id for the added variableOutputInfo result definition, used when adding bin
	 * metadata to the GTML.
	 */
	private String varInfoResultDefId = null;
	private BirdIdGenerator birdIdGenerator = null;
	/**
	 * Stays null when the weight comes from the output parameters; heatmapUpdateBusinessItems then
	 * rebases the weight item onto a totalCount predefined item.
	 */
	private QueryDynaBean weightBean = null;
	private String weightRef = null;
	/**
	 * The three argument groups are built in buildHeatmapQuery and reused by heatmapUpdateGTML.
	 */
	private BirdArgumentGroup rowArgGroup = null;
	private BirdArgumentGroup columnArgGroup = null;
	private BirdArgumentGroup varInfoGroup = null;
	/**
	 * True when that axis variable is not a measure; both flags are reset at the start of each
	 * conversion.
	 */
	private boolean xArgIsCategory = false;
	private boolean yArgIsCategory = false;

	/**
	 * Creates a new <code>R11HeatMapQueryDtoUpdateListener</code> object.
	 */
	public R11HeatMapQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion,
			UsageVersion shippingVersion) {

		// Conversion runs only when the two versions differ, and the transform is recorded in the
		// version history only after the conversion returns.
		if (sourceVersion.equals(shippingVersion) == false) {
			convertDataDefinitionToLive(bean, report, updater, containerStack);
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " convert heatmap report from PQI to live",
					"R11HeatMapQueryDtoUpdateListener");
		}
	}

	@Override
	protected void doQuerySpecificConversion(SASReport report, QueryDynaBean bean, V74toR11ReportQueryUpdater updater, List<QueryDynaBean> containerStack,
			ParentDataDefinition heatmapDataDef, DataDefinition primaryDataDef) {
		
		// A generator is made from this report on each run; every bi and dd id below comes from
		// it, in call order.
		birdIdGenerator = new BirdIdGenerator(report);
		List<QueryDataItem> itemsToAdd = new ArrayList<QueryDataItem>();
		xArgIsCategory = false;
		yArgIsCategory = false;

		// Must run first: it fills itemsToAdd and sets weightRef, binCount and the argument-group
		// fields. Result definitions must be updated before the GTML step, which reads
		// primaryResultDefinition and varInfoResultDefId.
		BirdProceduralQuery heatMapProcQuery = buildHeatmapQuery(heatmapDataDef, bean, updater, itemsToAdd);
		ProceduralQuery procQuery = heatMapProcQuery.generate();

		// update businessItems
		heatmapUpdateBusinessItems(heatmapDataDef, itemsToAdd);

		// update resultDefinitions
		heatmapUpdateResultDefinitions(primaryDataDef);

		// Update navigation steps with information found in pluggableQuery
		PluggableQuery pluggableQuery = heatmapDataDef.getPluggableQuery();
		// Navigation steps are copied only when a pluggable query exists; otherwise the existing
		// ones are left unchanged.
		if (pluggableQuery != null) {
			heatmapDataDef.setNavigationSteps(pluggableQuery.getNavigationSteps());
		}

		// Update the GTML section.
		heatmapUpdateGTML(heatmapDataDef);
		
		// add new procedural query
		primaryDataDef.setProceduralQuery(procQuery);
	}

	/**
	 * Resolves the axis variable alias to a bird id through birdNameMap, falling back to the
	 * hierarchy that contains the column, and adds it as the inputVariable argument. Returns true
	 * for a category axis and false for a measure axis. Throws UpdateException when neither lookup
	 * finds an id.
	 */
	private boolean buildArgumentsAndDataItemsForAxis(BirdArgumentGroup argGroup, QueryDynaBean axisBean, QueryDynaBean queryBean, List<QueryDataItem> addItems) {
		boolean retval = false; // default to not category
		String ref = null;
		BirdSingleArgument refArg = null;
		SyntheticDataItem newSynethicItem = null;
		QueryDynaBean variableBean = (QueryDynaBean) this.updater.getBeanProperty(axisBean, "variable");
		String axisName = this.updater.getStringProperty(variableBean, "alias");
		String axisRef = this.birdNameMap.get(axisName);
		if(axisRef == null){ 
			//local vairable may not exist it might be on a hierarchy so check there as well
			String hierarchyName = PQIConversionHelper.findHierarchyContainingColumn(updater, queryBean, axisName);
			axisRef = this.birdNameMap.get(hierarchyName);
		}
		if (axisRef == null){
			throw new UpdateException("unable to find bird id for column \"" +axisName+"\" in bird name map");
		}
		
		refArg = BirdSingleArgument.createRefArgument(axisRef, "inputVariable");
		argGroup.addArgument(refArg);
		
		// A measure axis gets two new synthetic items, referenced as lowerBound and upperBound, so
		// its group ends with three arguments; a category axis has only inputVariable.
		if (isMeasure(variableBean) == true) {
			newSynethicItem = new SyntheticDataItem();
			ref = "bi" + birdIdGenerator.getNextUniqueNameIndex();
			newSynethicItem.setName(ref);
			addItems.add(newSynethicItem);

			refArg = BirdSingleArgument.createRefArgument(ref, "lowerBound");
			argGroup.addArgument(refArg);

			newSynethicItem = new SyntheticDataItem();
			ref = "bi" + birdIdGenerator.getNextUniqueNameIndex();
			newSynethicItem.setName(ref);
			addItems.add(newSynethicItem);

			refArg = BirdSingleArgument.createRefArgument(ref, "upperBound");
			argGroup.addArgument(refArg);
		} else {
			retval = true;
		}
		return retval;
	}

	/**
	 * True only when the role property exactly equals "Measure"; the comparison is case-sensitive.
	 */
	protected boolean isMeasure(QueryDynaBean varBean) {
		final String ROLE_MEASURE = "Measure";
		String role = this.updater.getStringProperty(varBean, "role");
		if (role.equals(ROLE_MEASURE)) {
			return true;
		}
		return false;
	}

	@Override
	protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition heatmapDataDef, GTMLProcessor gtmlProcessor) {
		// LinkedHashMap keeps insertion order: binCount, axisItemRoleVarNames, colorRoleVarName,
		// then axisTickValueFitPolicy when present.
		Map<String, String> retval = new LinkedHashMap<String, String>();
		// A zero binCount means no heat-map query has been built on this instance, and the
		// conversion stops with UpdateException.
		if (binCount == 0) {
			throw new UpdateException("Cannot find Weight reference.");
		}
		retval.put("binCount", Integer.toString(binCount));

		retval.put("axisItemRoleVarNames", gtmlProcessor.findHeatMapAxisItemRoleVarList(primaryResultDefinition));
		retval.put("colorRoleVarName", gtmlProcessor.findHeatMapColorRoleVarName(primaryResultDefinition));
		String tickValueFitPolicy = gtmlProcessor.findXAxisTickValueFitPolicy();
		// The fit policy key is left out entirely when the GTML has no value for it.
		if (tickValueFitPolicy != null) {
			retval.put("axisTickValueFitPolicy", tickValueFitPolicy);
		}
		return retval;
	}

	/**
	 * For each of the four names, in list order, creates its own synthetic item and a ref argument
	 * pointing at it, so the group holds variableName, lowerBound, binCount and binWidth.
	 */
	private BirdArgumentGroup buildVariableOutputInfoGroup(ParentDataDefinition heatmapDataDef, List<QueryDataItem> addItems) {
		BirdArgumentGroup retval = new BirdArgumentGroup(heatmapDataDef, "variableOutputInfo");
		List<String> addArgs = Arrays.asList("variableName", "lowerBound", "binCount", "binWidth");
		addArgs.forEach(argName -> {
			String refId = "bi" + birdIdGenerator.getNextUniqueNameIndex();
			SyntheticDataItem newSynethicItem = new SyntheticDataItem();
			newSynethicItem.setName(refId);
			addItems.add(newSynethicItem);
			BirdSingleArgument refArg = BirdSingleArgument.createRefArgument(refId, argName);
			retval.addArgument(refArg);
		});
		return retval;
	}

	/**
	 * Assembles the query arguments in this order: aggregatedMeasure, binCount, row, column,
	 * variableOutputInfo. The variableOutputInfo items are added to syntheticItemsToAdd before the
	 * axis items, because that group is built first.
	 */
	private BirdProceduralQuery buildHeatmapQuery(ParentDataDefinition heatmapDataDef, QueryDynaBean bean, V74toR11ReportQueryUpdater updater, List<QueryDataItem> syntheticItemsToAdd) {
		BirdProceduralQuery retval = new BirdProceduralQuery("heatMap");
		BirdArguments arguments = new BirdArguments(heatmapDataDef);
		rowArgGroup = new BirdArgumentGroup(heatmapDataDef, "row");
		columnArgGroup = new BirdArgumentGroup(heatmapDataDef, "column");
		varInfoGroup = buildVariableOutputInfoGroup(heatmapDataDef, syntheticItemsToAdd);

		// build from X axis.
		QueryDynaBean rowBean = (QueryDynaBean) this.updater.getBeanProperty(bean, "x");
		xArgIsCategory = buildArgumentsAndDataItemsForAxis(rowArgGroup, rowBean, bean, syntheticItemsToAdd);

		// build from Y axis.
		QueryDynaBean columnBean = (QueryDynaBean) this.updater.getBeanProperty(bean, "y");
		yArgIsCategory = buildArgumentsAndDataItemsForAxis(columnArgGroup, columnBean, bean, syntheticItemsToAdd);
		weightBean = (QueryDynaBean) this.updater.getBeanProperty(bean, "weight");
		String weightName = null;
		// Without a weight bean, the first output parameter whose heatMapOutput is "Weight"
		// supplies the alias; if none matches, weightName stays null.
		if (weightBean == null) {
			// no weight bean, so look for the weight among the output parameters.
			List<QueryDynaBean> outputParamList = this.updater.getBeanListProperty(bean, "outputParameters");
			for (QueryDynaBean param : outputParamList) {
				String paramName = this.updater.getStringProperty(param, "heatMapOutput");
				if (paramName.equals("Weight")) {
					QueryDynaBean var = (QueryDynaBean) this.updater.getBeanProperty(param, "variable");
					weightName = this.updater.getStringProperty(var, "alias");
					break;
				}
			}
		} else {
			QueryDynaBean weightVarBean = (QueryDynaBean) this.updater.getBeanProperty(weightBean, "variable");
			weightName = this.updater.getStringProperty(weightVarBean, "alias");
		}

		// A weight alias with no entry in birdNameMap stops the conversion.
		weightRef = this.birdNameMap.get(weightName);
		if (weightRef == null) {
			throw new UpdateException("Cannot find Weight reference.");
		}

		// Both axes must share one bin count: x=10 with y=10 passes, while x=10 with y=12 throws.
		binCount = this.updater.getIntegerProperty(rowBean, "binCount");
		if (binCount != this.updater.getIntegerProperty(columnBean, "binCount")) {
			throw new UpdateException("Row and column bin counts do not match.");
		}

		// build the arguments etc.
		arguments.addArgument(BirdSingleArgument.createRefArgument(weightRef, "aggregatedMeasure"));
		arguments.addArgument(BirdSingleArgument.createIntegerArgument(binCount, "binCount"));
		arguments.addArgument(rowArgGroup);
		arguments.addArgument(columnArgGroup);
		arguments.addArgument(varInfoGroup);
		retval.setArguments(arguments);
		return retval;
	}
	
	/**
	 * Updates the relational business items. The item named weightRef gets its aggregation from
	 * the weight bean, or, without one, is rebased onto a totalCount predefined item with label
	 * and usage cleared. Other items aggregated as min or max are removed. If no item matches
	 * weightRef, a new one based on totalCount is created. All synthetic items are appended at the
	 * end.
	 */
	private void heatmapUpdateBusinessItems(ParentDataDefinition heatmapDataDef, List<QueryDataItem> addItems) {
		boolean foundWeight = false;
		BusinessItems bizItems = heatmapDataDef.getBusinessItems();
		List<BusinessItemsContentInterface> bizItemList = bizItems.getBusinessItemsContentList();
		List<RelationalDataItem> relationalItemToRemove = new ArrayList<RelationalDataItem>();
		for (BusinessItemsContentInterface bizItem : bizItemList) {
			if (bizItem instanceof RelationalDataItem) {
				RelationalDataItem dataItem = (RelationalDataItem) bizItem;
				String relItemBirdId = dataItem.getName();
				if (relItemBirdId.equals(weightRef)) {
					foundWeight = true;
					if (this.weightBean != null) {
						// reset aggregation from the weight bean.
						String weightAggregation = updater.getStringProperty(weightBean, "aggregation");
						String finalAggregation = PQIConversionHelper.convertAggregation(weightAggregation);
						dataItem.setAggregation(finalAggregation);
					} else {
						// WEIGHT comes from a predefined variable named totalCount.
						// Make sure there is one, create if necessary, then use the ref for the
						// business item.
						String freqBirdId = null;
						DataSource dataSource = heatmapDataDef.getDataSourceObject();
						SourcePredefinedDataItem freqPredef = null;

						// An existing totalCount predefined item is reused; a new one with a fresh
						// bi id is created only when none exists.
						freqPredef = PQIConversionHelper.findSourcePredefItem(dataSource, "totalCount", null);
						if (freqPredef != null) {
							freqBirdId = freqPredef.getName();
						} else {
							freqBirdId = "bi" + birdIdGenerator.getNextUniqueNameIndex();
							PQIConversionHelper.createSourcePredefinedDataItem(dataSource, freqBirdId, "totalCount");
						}
						dataItem.setBase(freqBirdId);
						dataItem.setLabel(null);
						dataItem.setUsage(null);
					}
				} else {
					// compare to max and min.
					String aggregation = dataItem.getAggregation();
					// Items without an aggregation are kept.
					if (aggregation != null) {
						if (aggregation.equals("min") || aggregation.equals("max")) {
							relationalItemToRemove.add(dataItem);
						}
					}
				}
			}
		}
		// The created weight item joins addItems, so the addAll below adds it to the list along
		// with the synthetic items.
		if (foundWeight != true) {
			// add the missing aggregated measure item.
			RelationalDataItem missingWeightItem = new RelationalDataItem();
			missingWeightItem.setName(weightRef);
			
			String freqBirdId = null;
			DataSource dataSource = heatmapDataDef.getDataSourceObject();
			SourcePredefinedDataItem freqPredef = null;
			
			freqPredef = PQIConversionHelper.findSourcePredefItem(dataSource, "totalCount", null);
			if(freqPredef != null){
				freqBirdId = freqPredef.getName();
			}else{
				freqBirdId = "bi" + birdIdGenerator.getNextUniqueNameIndex();
				PQIConversionHelper.createSourcePredefinedDataItem(dataSource, freqBirdId, "totalCount");
			}
			missingWeightItem.setBase(freqBirdId);
			addItems.add(missingWeightItem);
		}
		// Removal waits until after the loop, because changing the list inside the for-each loop
		// would break the iteration.
		bizItemList.removeAll(relationalItemToRemove);
		// add the new data items.
		bizItemList.addAll(addItems);
	}

	/**
	 * Requires the first result definition to have purpose "primary", otherwise throws, and
	 * records its name. Appends a variableOutputInfo result definition with a new dd id and
	 * registers that id in the inherited dataDefResultDefinitionsList.
	 */
	private void heatmapUpdateResultDefinitions(DataDefinition primaryDataDef) {
		ResultDefinitions resultDefs = primaryDataDef.getResultDefinitions();
		ResultDefinition primaryResultDef = resultDefs.get(0);
		if (primaryResultDef.getPurpose().equals("primary") == false) {
			throw new UpdateException("Cannot find expected <ResultDefinition/>.");
		}
		primaryResultDefinition = primaryResultDef.getName();

		ResultDefinition varInfoResultDef = new ResultDefinition();
		varInfoResultDefId = "dd" + birdIdGenerator.getNextUniqueNameIndex();
		varInfoResultDef.setName(varInfoResultDefId);
		varInfoResultDef.setPurpose("variableOutputInfo");
		resultDefs.add(varInfoResultDef);
		this.dataDefResultDefinitionsList.add(varInfoResultDefId);
	}
	
	/**
	 * Adds bin metadata only when at least one axis is a measure. The metadata name is the axis
	 * role list with commas turned into hyphens, so "bi3,bi5" gives "binMetabi3-bi5". The roles
	 * tag is added in every case.
	 */
	private void heatmapUpdateGTML(ParentDataDefinition heatmapDataDef) {
		Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(heatmapDataDef);
		GTMLProcessor gtmlProcessor = new GTMLProcessor(graph, EnumSectionType.HEATMAP);
		String commaList = gtmlProcessor.findHeatMapAxisItemRoleVarList(primaryResultDefinition);
		if(!xArgIsCategory || !yArgIsCategory) {
			String nameAttrValue = "binMeta" + commaList.replace(',','-');
			gtmlProcessor.addHeatmapBinMetadata(varInfoGroup, nameAttrValue, varInfoResultDefId);
		}
		gtmlProcessor.addHeatmapRolesTag(rowArgGroup, columnArgGroup, primaryResultDefinition);		
	}


	@Override
	protected EnumGraphType getGraphType() {
		// Tells the base converter which graph type this listener handles.
		return EnumGraphType.heatMap;
	}

	@Override
	protected String getVisualType() {
		// The visual type string that the base converter uses for heat maps.
		return "HEATMAP";
	}
}
