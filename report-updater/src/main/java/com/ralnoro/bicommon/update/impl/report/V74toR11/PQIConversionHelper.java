package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.L10nMessages;
import com.ralnoro.bicommon.update.MessageUtils;
import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.birdbizitem.BirdBizItemMerger;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.Properties;
import com.ralnoro.bireport.models.Property;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Style;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.data.live.AbstractDataItem;
import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.BusinessItemFolder;
import com.ralnoro.bireport.models.data.live.BusinessItemFolderContentInterface;
import com.ralnoro.bireport.models.data.live.CalculatedItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.DataItem;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.DataSources;
import com.ralnoro.bireport.models.data.live.DetailFilters;
import com.ralnoro.bireport.models.data.live.FilterItem;
import com.ralnoro.bireport.models.data.live.InMemoryResource;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.RelationalFilterItem;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.PredefinedDataItem;
import com.ralnoro.bireport.models.data.live.definition.QueryDataItem;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.geomap.EsriMapProvider;
import com.ralnoro.bireport.models.data.live.geomap.LookupDataItem;
import com.ralnoro.bireport.models.data.live.geomap.OpenStreetMapProvider;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.BooleanValue;
import com.ralnoro.bireport.models.data.live.query.DoubleValue;
import com.ralnoro.bireport.models.data.live.query.IntValue;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.data.live.query.StringValue;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.data.live.source.GroupedItem;
import com.ralnoro.bireport.models.data.live.source.Hierarchy;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.editor.EditorProperties;
import com.ralnoro.bireport.models.editor.EditorProperty;
import com.ralnoro.bireport.models.files.ReportPart;
import com.ralnoro.bireport.models.files.ReportParts;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.fromportable.commons.formatters.SASFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Helper methods supporting the conversion of pluggable query items.
 */
public class PQIConversionHelper {

	protected static final ReportLogger logger = new ReportLogger(
			PQIConversionHelper.class.getName());

	// Strings from pluggable resource location
	public static final String QUERY_HISTOGRAM = "histogram";
	public static final String QUERY_BOXPLOT = "boxPlot";
	public static final String QUERY_HEATBOX = "heatBox";
	public static final String QUERY_FORECAST = "forecast";
	public static final String QUERY_CORRELATIONMATRIX = "correlationMatrix";
	public static final String QUERY_HEATMAP = "heatMap";
	public static final String QUERY_REGRESSION = "regression";

	// strings from pluggable purpose strings
	public static final String PURPOSE_AGGREGATED_MEASURE = "aggregatedMeasure";
	public static final String PURPOSE_BIN_COUNT = "binCount";
	public static final String PURPOSE_BIN_TYPE = "binType";
	public static final String PURPOSE_BIN_WIDTH = "binWidth";
	public static final String PURPOSE_VAR_NAME = "variableName";
	public static final String PURPOSE_INPUT_VARIABLE = "inputVariable";
	public static final String PURPOSE_LOWER_BOUND = "lowerBound";
	public static final String PURPOSE_UPPER_BOUND = "upperBound";
	public static final String PURPOSE_STATISTIC = "statistic";
	public static final String PURPOSE_INPUT_VARIABLES = "inputVariables";
	public static final String PURPOSE_LATTICE_COLUMNS = "latticeColumns";
	public static final String PURPOSE_LATTICE_ROWS = "latticeRows";
	public static final String PURPOSE_CATEGORY = "category";
	public static final String PURPOSE_OUTLIERS = "outliers";
	public static final String PURPOSE_PRIMARY = "primary";
	public static final String PURPOSE_UPPER_OUTLIERS = "upperOutliers";
	public static final String PURPOSE_LOWER_OUTLIERS = "lowerOutliers";
	public static final String PURPOSE_LABEL = "label";
	
	//generic measure columns
	public static final String PURPOSE_GENERIC_MEASURE = "useGenericMeasureColumnLabels";

	public static final String GROUP_SUMMARY_STATISTICS = "summaryStatistics";

	// group strings
	public static final String GROUP_PRIMARY = "primary";
	// purpose strings
	public static final String PURPOSE_MEASURE = "measure";
	public static final String PURPOSE_MIN = "min";
	public static final String PURPOSE_LOWER_WHISKER = "lowerWhisker";
	public static final String PURPOSE_FIRST_QUARTILE = "firstQuartile";
	public static final String PURPOSE_AVERAGE = "average";
	public static final String PURPOSE_MEDIAN = "median";
	public static final String PURPOSE_THIRD_QUARTILE = "thirdQuartile";
	public static final String PURPOSE_UPPER_WHISKER = "upperWhisker";
	public static final String PURPOSE_MAX = "max";
	public static final String PURPOSE_STANDARD_DEVIATION = "standardDeviation";
	public static final String PURPOSE_COUNT = "count";

	// Forecast
	public static final String PURPOSE_MEASURE_FORMAT = "measureFormat";
	public static final String PURPOSE_FORECAST_MODE = "forecastMode";
	public static final String PURPOSE_TIME_SERIES = "timeSeries";
	public static final String PURPOSE_CONFIDENCE_INTERVAL = "confidenceInterval";
	public static final String PURPOSE_HORIZON = "horizon";

	// ForecastOutput
	public static final String PURPOSE_DEPENDENT_VARIABLES = "dependentVariables";
	public static final String PURPOSE_DEPENDENT_VARIABLE = "dependentVariable";
	public static final String PURPOSE_INDEPENDENT_VARIABLES = "independentVariables";
	public static final String PURPOSE_INDEPENDENT_VARIABLE = "independentVariable";
	// ForecastOutput measures
	public static final String PURPOSE_ALGORITHM = "algorithm";
	public static final String PURPOSE_UPPER_CONFIDENCE = "upperConfidence";
	public static final String PURPOSE_LOWER_CONFIDENCE = "lowerConfidence";
	public static final String PURPOSE_BASELINE = "baseline";
	// Forecast Properties
	public static final String PURPOSE_DEPENDENT_VARIABLE_LABEL = "dependentVariableLabel";

	// Scenario Analysis
	public static final String PURPOSE_SCENARIO_ANALYSIS = "scenarioAnalysis";// Property
	public static final String PURPOSE_SCENARIO_ANALYSIS_DATA = "scenarioAnalysisData"; // Property
	public static final String PURPOSE_GOAL_SEEK_DATA = "goalSeekData"; // Property
	public static final String PURPOSE_UPPER_BOUND_DATA = "upperBoundData"; // Property
	public static final String PURPOSE_LOWER_BOUND_DATA = "lowerBoundData"; // Property
	public static final String PURPOSE_STATUS = "status"; // Property
	public static final String PURPOSE_FIRST_FORECAST_ROW = "firstForecastRow"; // Property
	public static final String PURPOSE_FIRST_FORECAST_DATE = "firstForecastDate"; // Property
	public static final String PURPOSE_CONTRIBUTING_INDEPENDENT_VARIABLES = "contributingIndependentVariables"; // Property
	public static final String PURPOSE_DEPENDENT_VAR_OUTPUT_INFO = "dependentVarOutputInfo"; // Property
	public static final String PURPOSE_ABOUT_OUTPUT_INFO_GROUP = "aboutOutputInfoGroup"; // Property
	public static final String PURPOSE_ABOUT_OUTPUT_INFO = "aboutOutputInfo"; // Property
	public static final String PURPOSE_VARIABLE_OUTPUT = "variableOutputInfo"; // Property

	// ForecastOutput groups
	public static final String GROUP_DEPENDENT_VARIABLE_GROUP = "dependentVariableGroup";
	public static final String GROUP_INDEPENDENT_VARIABLE_GROUP = "independentVariableGroup";
	public static final String GROUP_DEPENDENT_VAR_OUTPUT_INFO = "dependentVarOutputInfo";
	public static final String GROUP_ROW = "row";
	public static final String GROUP_COLUMN = "column";
	public static final String GROUP_ABOUT_OUTPUT_INFO = "aboutOutputInfoGroup";
	public static final String GROUP_ANALYSIS = "analysis";
	public static final String GROUP_VARIABLE_OUTPUT = "variableOutputInfo";
	
	// correlationMatrix strings
	public static final String PURPOSE_ROW = "row";
	public static final String PURPOSE_COLUMN = "column";
	public static final String PURPOSE_CORRELATION = "correlation";
	public static final String PURPOSE_ABSOLUTE_CORRELATION = "absoluteCorrelation";
	public static final String PURPOSE_RElATIONSHIP = "relationship";
	public static final String PURPOSE_PROPERTY = "property";
	public static final String PURPOSE_VALUE = "value";
	public static final String PURPOSE_ANALYSIS = "analysis";

	// aggregations
	public static final String AGG_MIN = "min";
	public static final String AGG_MAX = "max";

	// pluggable
	public static final String TOTAL_COUNT = "totalCount";
	public static final String TOTAL_COUNT_PERCENT = "totalCountPercent";

	// regression
	public static final String PURPOSE_POLYNOMIAL = "polynomial";

	//Graph Parent->PDD
	public static final String PARENT_DATA_DEFINITION_PREFIX = "PDD_";
	/**
	 * This is the key prefix for the report property that holds the raw data DD id of a scatter
	 * regression, written by saveRawBirdId.
	 */
	public static final String SCATTER_QUERY_ID_PREFIX = "SCATTER_RESULTDEFINITION_";
	public static final String RELATIONAL_ID_PREFIX = "RELATIONAL_QUERY_AXIS_LIST_";


	// currency format prefix
	public static final String CURRENCY = "CURRENCY";

	/* ********************************************************** */
	/* STATIC METHODS */

	/**
	 * Returns String value of ReferenceValue argument. throws
	 * IllegalArgumentException if arg is not of type ReferenceValue
	 * 
	 * @param arg
	 *            Argument
	 * @return value of ReferenceValue argument
	 */
	public static String getReferenceValue(Argument arg) {
		String retval = null;
		ArgumentValueInterface val = arg.getArgumentValue();
		// A missing value also fails this test and throws IllegalArgumentException; the other
		// value getters behave the same way.
		if (!(val instanceof ReferenceValue)) {
			throw new IllegalArgumentException("arg is not a ReferenceValue");
		}
		ReferenceValue refVal = (ReferenceValue) val;
		retval = refVal.getValue();
		return retval;
	}

	/**
	 * Returns int value of IntValue argument. throws IllegalArgumentException
	 * if arg is not of type IntValue
	 * 
	 * @param arg
	 *            Argument
	 * @return value of IntValue argument
	 */
	public static int getIntValue(Argument arg) {
		int retval = 0;
		ArgumentValueInterface val = arg.getArgumentValue();
		if (!(val instanceof IntValue)) {
			throw new IllegalArgumentException("arg is not an IntValue");
		}
		IntValue intVal = (IntValue) val;
		retval = intVal.getValue();
		return retval;
	}

	/**
	 * Returns boolean value of BooleanValue argument. throws
	 * IllegalArgumentException if arg is not of type BooleanValue
	 * 
	 * @param arg
	 *            Argument
	 * @return value of BooleanValue argument
	 */
	public static boolean getBooleanValue(Argument arg) {
		boolean retval = false;
		ArgumentValueInterface val = arg.getArgumentValue();
		if (!(val instanceof BooleanValue)) {
			throw new IllegalArgumentException("arg is not a BooleanValue");
		}
		BooleanValue booleanVal = (BooleanValue) val;
		retval = booleanVal.getValue();
		return retval;
	}

	/**
	 * Returns double value of DoubleValue argument. throws
	 * IllegalArgumentException if arg is not of type DoubleValue
	 * 
	 * @param arg
	 *            Argument
	 * @return value of DoubleValue argument
	 */
	public static double getDoubleValue(Argument arg) {
		double retval = 0.0;
		ArgumentValueInterface val = arg.getArgumentValue();
		if (!(val instanceof DoubleValue)) {
			throw new IllegalArgumentException("arg is not a DoubleValue");
		}
		DoubleValue doubleVal = (DoubleValue) val;
		retval = doubleVal.getValue();
		return retval;
	}

	/**
	 * Returns String value of StringValue argument. throws
	 * IllegalArgumentException if arg is not of type StringValue
	 * 
	 * @param arg
	 *            Argument
	 * @return value of StringValue argument
	 */
	public static String getStringValue(Argument arg) {
		String retval = null;
		ArgumentValueInterface val = arg.getArgumentValue();
		if (!(val instanceof StringValue)) {
			throw new IllegalArgumentException("arg is not a StringValue");
		}
		StringValue stringVal = (StringValue) val;
		retval = stringVal.getValue();
		return retval;
	}

	/**
	 * Returns ParentDataDefinition that is above the DD with the
	 * specified name that exists somewhere in the ddList (and its
	 * descendants).
	 * 
	 * @param ddList
	 *            List<DataDefinition>
	 * @param ddName
	 *            name of the DataDefinition to look up
	 * @param parentDD
	 *            parent ParentDataDefinition (which contains the ddList)
	 * @return parent of the lookup Data Definition in outer DataDefinition list
	 */
	public static ParentDataDefinition 
		getParentDataDefinitionHelper(
				List<DataDefinition> ddList, 
				String ddName,
				ParentDataDefinition parentDD ) 
	{
		ParentDataDefinition retval = null;
		// iterate through DataDefinition elements...
		for ( DataDefinition aDataDefinition : ddList ) {
			// is this DataDefinition also a ParentDataDefinition?
			if ( aDataDefinition instanceof ParentDataDefinition ) {
				ParentDataDefinition curParentDD = (ParentDataDefinition) aDataDefinition;
				// A nested PDD's own name is never compared; only the plain DDs inside it are. A
				// hit there returns that nested PDD as the parent.
				retval = getParentDataDefinitionHelper(
						curParentDD.getDataDefinitionList(), ddName,
						curParentDD);
				if (retval != null) {
					break;
				}
			} 
			else {
				if ( aDataDefinition.getName().equals(ddName) ) 
				{
					// A plain DD whose name matches yields the parentDD passed in for this list.
					retval = parentDD;
					break;
                }
			}
			
		}
		return retval;
	}


	/**
	 * Returns top level PDD with the id birdId.
	 * 
	 * @param report
	 *            SASReport
	 * @param birdId
	 *            String bird id
	 * @return top level PDD with the id birdId
	 */
	public static ParentDataDefinition getParentDataDefinition(
			SASReport report, String birdId) {
		ParentDataDefinition retval = null;
		DataDefinitions dataDefs = report.getDataDefinitions();
		if (dataDefs != null) {
			List<DataDefinition> dataDefList = dataDefs
					.getDataDefinitionList();
			for (DataDefinition dataDef : dataDefList) {
				// Only top-level PDDs are compared; nested PDDs and plain DDs are not.
				if (dataDef instanceof ParentDataDefinition) {
					if (dataDef.getName().equals(birdId)) {
						retval = (ParentDataDefinition) dataDef;
						break;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Returns ParentDataDefinition that is above the PDD or DD with the
	 * specified lookupBirdId that exists somewhere in the ddList (and its
	 * descendants).
	 * 
	 * @param ddList
	 *            List<DataDefinition>
	 * @param lookupBirdId
	 *            bird id for lookup
	 * @param parentDD
	 *            parent ParentDataDefinition (which contains the ddList)
	 * @return parent of the lookup Data Definition in outer DataDefinition list
	 */
	public static ParentDataDefinition getParentDataDefinition(
			List<DataDefinition> ddList, String lookupBirdId,
			ParentDataDefinition parentDD) {
		ParentDataDefinition retval = getParentDataDefinitionHelper(ddList, lookupBirdId, parentDD);
		if (retval == null) // if we didn't find him the first way...
		{
			// This fallback searches one level down. The id is matched against the
			// ResultDefinition names of the children of each top-level PDD, and the PDD that owns
			// the match is returned.
			for ( DataDefinition outerItem : ddList ) {
				if ( outerItem instanceof ParentDataDefinition ) {
					ParentDataDefinition currentParent = (ParentDataDefinition) outerItem;
					List<DataDefinition> childDDList = currentParent
							.getDataDefinitionList();
					if ( childDDList.size() > 0 ) {
						for ( DataDefinition item : childDDList ) {
							ResultDefinitions resultDefinitions = item
									.getResultDefinitions();
							if ( resultDefinitions != null ) {
								List<ResultDefinition> resultDefList = resultDefinitions
										.getResultDefinitionList();
								for ( ResultDefinition result : resultDefList ) {
									if (result.getName().equals(lookupBirdId)) {
										if (retval != null) {
											throw new UpdateException(
													"multiple resultDefinition elements found for id: "
															+ lookupBirdId);
										} else {
											retval = currentParent;
											// The break leaves only the innermost loop; the
											// remaining DDs and PDDs are still scanned. A second
											// ResultDefinition with the same id anywhere therefore
											// throws instead of returning the first.
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Returns BusinessItemFolderContentInterface object that has the id birdId.
	 * 
	 * @param report
	 *            SASReport
	 * @param birdId
	 *            String bird id
	 * @return BusinessItemFolderContentInterface object that has the id birdId
	 */
	public static BusinessItemFolderContentInterface 
		getBizItem(
				SASReport report,
				String birdId ) 
	{
		BusinessItemFolderContentInterface retval = null;
		if (report != null && birdId != null) {
			DataSources dataSources = report.getDataSources();
			if (dataSources != null) {
				List<DataSource> dataSourceList = dataSources
						.getDataSourceList();
				// Data sources are searched in order and the first hit wins. Only DataItem entries
				// are compared.
				for (DataSource dataSource : dataSourceList) {
					BusinessItemFolderContentInterface bizItem = getBizItem(
							dataSource, birdId);
					if (bizItem != null) {
						retval = bizItem;
						break;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Returns BusinessItemFolderContentInterface object that has the id birdId.
	 * 
	 * @param dataSource
	 *            DataSource
	 * @param birdId
	 *            String bird id
	 * @return BusinessItemFolderContentInterface
	 */
	public static BusinessItemFolderContentInterface 
		getBizItem(
				DataSource dataSource,
				String birdId ) 
	{
		BusinessItemFolderContentInterface retval = null;
		if (dataSource != null && birdId != null) {
			BusinessItemFolder bizItemFolder = dataSource
					.getBusinessItemFolder();
			if (bizItemFolder != null) {
				List<BusinessItemFolderContentInterface> bizItemList = bizItemFolder
						.getBusinessItemFolderContentList();
				for (BusinessItemFolderContentInterface bizItem : bizItemList) {
					// look for DataItem with the birdId in its name
					if (bizItem instanceof DataItem) {
						DataItem dataItem = (DataItem) bizItem;
						if (birdId.equals(dataItem.getName())) {
							retval = dataItem;
							break;
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Adds all PluggableQuery objects found in the DataDefinition (and its
	 * descendants).
	 * 
	 * @param dataDef
	 *            DataDefinition
	 * @param pluggableQueryList
	 *            List<PluggableQuery>
	 */
	public static void getPluggableQueries(DataDefinition dataDef,
			List<PluggableQuery> pluggableQueryList) {
		// The search is depth-first: a DD's own query is added before those of its children.
		PluggableQuery curQuery = dataDef.getPluggableQuery();
		if (curQuery != null) {
			pluggableQueryList.add(curQuery);
		}
		if (dataDef instanceof ParentDataDefinition) {
			ParentDataDefinition parentDataDef = (ParentDataDefinition) dataDef;
			for (DataDefinition curDataDef : parentDataDef
					.getDataDefinitionList()) {
				getPluggableQueries(curDataDef, pluggableQueryList);
			}
		}
	}

	/**
	 * Moves the QueryDataItem and LookupDataItem objects from DataDefinition
	 * objects (in descendant DataDefinitionList elements) to the parent
	 * ParentDataDefinition.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 */
	public static void moveDataFromPluggableDDsToParentDD(
			ParentDataDefinition parentDataDef) {
		BusinessItems parentBizItems = parentDataDef
				.getBusinessItems();
		boolean addedParentBizItems = false;
		if (parentBizItems == null) {
			parentBizItems = new BusinessItems();
			addedParentBizItems = true;
		}
		List<DataDefinition> ddList = parentDataDef
				.getDataDefinitionList();
		if (ddList != null) {
			for (DataDefinition childDataDef : ddList) {
				BusinessItems childBizItems = childDataDef
						.getBusinessItems();
				if (childBizItems != null) {
					List<BusinessItemsContentInterface> childBizItemList = childBizItems
							.getBusinessItemsContentList();
					for (BusinessItemsContentInterface childBizItem : childBizItemList) {
						if (childBizItem instanceof QueryDataItem) {
							QueryDataItem qdItem = (QueryDataItem) childBizItem;
							// add qdItem if it has a base or
							// is a PredefinedDataItem
							if (qdItem.getBase() != null
									|| qdItem instanceof PredefinedDataItem) {
								// Items that fail both tests are not carried over. The child's
								// BusinessItems is cleared below either way, so those items are
								// dropped.
								parentBizItems.add(childBizItem);
							}
						} else if (childBizItem instanceof LookupDataItem) {
							// LookupDataItem objects are moved without any condition.
							parentBizItems.add(childBizItem);
						}
					}
					// The new parent container is attached only once some child had BusinessItems,
					// so a parent whose children have none gets no container.
					if (addedParentBizItems) {
						parentDataDef
								.setBusinessItems(parentBizItems);
					}
					// clear out the child DD biz items
					childDataDef.setBusinessItems(null);
				}
			}
		}
	}

	/**
	 * Removes the ReportPart objects with the name found in the report part
	 * attribute of the PluggableQuery objects.
	 * 
	 * @param report
	 *            SASReport
	 * @param pluggableQueryList
	 *            List<PluggableQuery> containing the name of the
	 *            report parts to remove.
	 */
	public static void removePluggableQueriesFromReportParts(
			SASReport report,
			List<PluggableQuery> pluggableQueryList) {
		ReportParts reportParts = report.getReportParts();
		if (reportParts != null) {
			List<ReportPart> reportPartList = reportParts
					.getReportPartList();
			for ( PluggableQuery pluggableQuery : pluggableQueryList ) {
				ReportPart foundReportPart = null;
				// Per query, only the first report part with that name is removed.
				for ( ReportPart reportPart : reportPartList ) {
					if ( reportPart.getName().equals(
							pluggableQuery.getReportPart() ) ) {
						foundReportPart = reportPart;
						break;
					}
				}
				if (foundReportPart != null) {
					reportPartList.remove(foundReportPart);
				}
			}
		}
	}

	/**
	 * Returns a map(key=birdId, value=newBirdId) where each key is a birdid that
	 * will need replacing by its corresponding value.
	 * 
	 * @param report
	 *            SASReport
	 * @param pluggableDataSourceBirdId
	 *            bird id representing pluggable data source
	 * @return Map(key= pluggable birdId, value= live birdId)
	 */
	public static Map<String, String> 
		buildDataSourceBirdIdMap(
			SASReport report,
			String pluggableDataSourceBirdId )
	{
		// Pluggable and live items are paired through the external reference or label they share,
		// not by their ids.
		Map<String, String> retval = new HashMap<String, String>();
		// find the pluggable data source
		DataSource pluggableDataSource = getDataSourceWithId(report, pluggableDataSourceBirdId);
		// get a map version: (key= external reference / data item label, value=
		// bird id)
		Map<String, String> pluggableDSRefMap = createReferenceMap(pluggableDataSource);
		// find the live data source
		DataSource liveDataSource = findLiveDataSourceForPluggableDataSource(report, pluggableDataSource);
		// get a map version: (key= external reference / data item label, value=
		// bird id)
		Map<String, String> parentDSRefMap = createReferenceMap(liveDataSource);
		// combine the maps (key= pluggable bird id, value= live bird id)
		retval = combineReferenceMaps(pluggableDSRefMap, parentDSRefMap, liveDataSource);
		return retval;
	}

	/**
	 * Merges pluggable data source with its live data source equivalent.
	 * 
	 * @param report
	 *            SASReport
	 * @param pluggableDataSourceBirdId
	 *            bird id representing pluggable data source
	 * @return Map(key= old bird id, value= new bird id)
	 */
	public static Map<String, String> 
		 mergeDataSources(
				SASReport report, 
				String pluggableDataSourceBirdId ) 
	{
		Map<String, String> retval = new HashMap<String, String>();
		// find the pluggable data source
		DataSource pluggableDataSource = getDataSourceWithId(report, pluggableDataSourceBirdId);
		// find the live data source that corresponds to the pluggable data
		// source
		DataSource liveDataSource = findLiveDataSourceForPluggableDataSource(report, pluggableDataSource);
		// get biz folder items from pluggable data source's
		// BusinessItemFolder
		BusinessItemFolder bizFolder = pluggableDataSource
				.getBusinessItemFolder();
		List<BirdBizItemMerger> pluggablesToMove = new ArrayList<BirdBizItemMerger>();
		if (bizFolder != null) {
			List<BusinessItemFolderContentInterface> bizItemList = bizFolder
					.getList();
			if (bizItemList != null) {
				// add planned live data source replacement bird ids to the
				// map for each pluggable birdId in the bizItemList
				for (BusinessItemFolderContentInterface bizItem : bizItemList) {
					// skip RelationalFilterItem objects
					if (!(bizItem instanceof RelationalFilterItem)) {

						// create BBIC object for bizItem
						BirdBizItemMerger pluggableBBIC = BirdBizItemMerger
								.createBBIC(bizItem);
						// try to find a matching bizItem in the liveDataSource
						String liveBizItemBirdId = findMatchingLiveBizItem(pluggableBBIC, liveDataSource);
						// if a match was not found, just note that the
						// pluggableBBIC needs to be merged
						if (liveBizItemBirdId == null) {
							// Unmatched items are merged only after the loop. Every match above is
							// therefore made against the live folder as it was before any merge.
							pluggablesToMove.add(pluggableBBIC);
						} else {
							// if a match was found, add entry to the returned
							// mapping
							retval.put(pluggableBBIC.getName(),
									liveBizItemBirdId);
						}
					}
				}
			}
		}
		// merge pluggablesToMove into live data source's BusinessItemFolder
		for (BirdBizItemMerger pluggableBBIC : pluggablesToMove) {
			// bird id of the entry merged into the liveDataSource
			String liveBizItemBirdId = pluggableBBIC
					.merge(liveDataSource);
			// add entry in the returned mapping
			retval.put(pluggableBBIC.getName(), liveBizItemBirdId);
		}

		return retval;
	}

	/**
	 * Returns a new ParentDataDefinition with pdd birdIds replaced by
	 * their live counterparts.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @param birdIdMap
	 *            Map<String, String> key= pluggable birdId, value= live
	 *            birdId
	 */
	public static ParentDataDefinition 
		replaceBirdIdsWithLive(
				ParentDataDefinition parentDataDef, 
				Map<String, String> birdIdMap )
	{
		ParentDataDefinition retval = null;

		// The PDD is turned into XML text, rewritten and parsed back, so the returned object is
		// new. The old one is swapped out of its DataDefinitions list, and callers must continue
		// with the returned object.
		String parentDataDefXML = XML.getXMLAsString(parentDataDef);
		// generate new parentDataDef XML string with pluggable birdIds replaced
		// by their corresponding live birdId from the map
		String newParentDataDefXML = replaceBirdIds(parentDataDefXML,
				birdIdMap, parentDataDef);

		// read the newParentDataDefXML string into a ParentDataDefinition
		// object
		retval = (ParentDataDefinition) XML
				.readReportFromString(newParentDataDefXML);
		// replace the parentDataDef with the retval object
		replaceParentDataDefinition(parentDataDef, retval);
		return retval;
	}

	/**
	 * Modifies the dataSourceReference and dataSourceObject attributes to point
	 * to the live data source with same data as the pluggable data source.
	 * 
	 * @param report
	 *            SASReport
	 * @param dataDef
	 *            ParentDataDefinition
	 * @param pluggableDataSourceBirdId
	 *            String
	 */
	public static void 
		pointParentDataDefAtLiveDataSource(
				SASReport report, 
				ParentDataDefinition dataDef,
				String pluggableDataSourceBirdId ) 
	{
		DataSource pluggableDataSource = getDataSourceWithId(report, pluggableDataSourceBirdId);
		DataSource liveDataSource = findLiveDataSourceForPluggableDataSource(report, pluggableDataSource);
		String liveDataSourceId = liveDataSource.getName();
		// The reference id and the object are both set so that they name the same live source. The
		// live source must exist, because its name is read without a check.
		dataDef.setDataSourceReference(liveDataSourceId);
		dataDef.setDataSourceObject(liveDataSource);
	}

	/**
	 * Returns the pluggable DataDefinition that was promoted to a ResultDefinition
	 * in its ParentDataDefinition. The qualifying ResultDefinition element
	 * has the id specified in lookupBirdId.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition in which a promotion occurred
	 * @param lookupBirdId
	 *            String promotion target ResultDefinition id
	 * @param sectionType
	 * 			  EnumSectionType used to ensure layouts are applied correctly 
	 *            to special query types (e.g. heatmap regression)
	 * 
	 * @return pluggable DataDefinition that was promoted to a ResultDefinition
	 * 
	 * @throws UpdateException if unable to find primary pluggable DataDefinition
	 * or ResultDefinition to modify
	 */
	public static DataDefinition 
		createContainedDataDefinitionInParent(
				ParentDataDefinition parentDataDef,
				String lookupBirdId, 
				EnumSectionType sectionType) 
	{
		DataDefinition retval = null;
		// use id generator to ensure no duplicate ids are used
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(parentDataDef.getSASReport());
		
		boolean specialHeatmapRegression = sectionType == EnumSectionType.HEATMAP_REGRESSION;
		boolean specialScatterRegression = sectionType == EnumSectionType.SCATTER_REGRESSION; 
		
		// track child dd elements that need to be removed
		List<DataDefinition> pluggableDataDefsToRemove = new ArrayList<DataDefinition>();
		// save the list of child DataDefinition elements in the parentDataDef
		List<DataDefinition> dataDefList = parentDataDef.getDataDefinitionList();
		
		// collects the ResultDefinition elements to add
		ResultDefinitions resultDefinitions = new ResultDefinitions();
		
		// examine each pluggable DataDefinition or DataDefinition without
		// children
		for (DataDefinition pluggableDataDef : dataDefList) {
			// Only pluggable DDs and DDs without children take part; any other DD in the list is
			// left as it is.
			if (pluggableDataDef.getType().equals("pluggable")
					|| (pluggableDataDef.getChildren() == null || pluggableDataDef
							.getChildren().isEmpty())) {
				if (pluggableDataDef.getName().equals(lookupBirdId)) {
					retval = pluggableDataDef;
					// change the queryType from pluggable to multidimensional
					// for geo sections, procedural otherwise
					if (sectionType == EnumSectionType.GEO) {
						retval.setType("multidimensional");
					} else {
						retval.setType("procedural");
					}
					// The matching DD keeps its content but gives up its id. A new primary
					// ResultDefinition takes the old name, so references to lookupBirdId now point
					// at that result. The DD itself is then renamed to a fresh "dd" id. The name
					// must be copied before the rename.
					ResultDefinition resultDef = new ResultDefinition();
					resultDef.setName(pluggableDataDef.getName());
					resultDef.setPurpose("primary");
					// add the ResultDefinition element to the list of
					// ResultDefinitions elements that belong to the (newly
					// updated)
					// pluggableDataDef
					resultDefinitions.add(resultDef);
					// rename the pluggableDataDef to avoid rid conflicts
					pluggableDataDef.setName( "dd" + birdIdGenerator.getNextUniqueNameIndex() );
				} 
				else if ( !specialScatterRegression )
				{
					// add a new ResultDefinition element to the set of
					// ResultDefinitions elements for the parent DataDefinition
					ResultDefinition resultDef = new ResultDefinition();
					// Every other sibling becomes a ResultDefinition with the same name and is
					// scheduled for removal. The kept DD then carries results for all of them, in
					// the order of the DD list, so the primary result sits wherever the matching
					// DD was.
					resultDef.setName(pluggableDataDef.getName());
					resultDefinitions.add(resultDef);
					// schedule the pluggableDataDef to be removed
					pluggableDataDefsToRemove.add(pluggableDataDef);
				}
				else // it's a special scatter regression
				{
					// Scatter regression keeps sibling DDs that are not raw data. Only those whose
					// resource contains "rawdata" are removed, after their id is saved under
					// SCATTER_RESULTDEFINITION_<parent name>.
					PluggableQuery query = pluggableDataDef.getPluggableQuery();
					if ( query != null && query.getResource().contains( "rawdata" ) )
					{
						// save the raw data targetId
						saveRawBirdId( 
								parentDataDef.getSASReport(), 
								parentDataDef.getName(), pluggableDataDef.getName() );
						// schedule the pluggableDataDef to be removed; its id is
						// kept in the raw bird id property
						pluggableDataDefsToRemove.add(pluggableDataDef);
					}
				}				
			}
		}
		// scatter regression needs an additional ResultDefinition element
		if ( specialScatterRegression && retval != null )
		{
			// create an additional ResultDefinition element
			// this contains the regression scatter prediction info
			ResultDefinition additionalResultDef = new ResultDefinition();
			// The extra result gets a fresh id from the same generator, so it cannot clash with
			// the name just given to the renamed DD.
			additionalResultDef.setName( "dd" + birdIdGenerator.getNextUniqueNameIndex() );
			// add it to our resultDefinitions list
			resultDefinitions.add(additionalResultDef);
			// save the list of result definitions
			retval.setResultDefinitions(resultDefinitions);
		}
		
		// Siblings are removed only when the matching DD was found; without a match the list is
		// left untouched. Removal waits until the loop is over, because removing from dataDefList
		// while iterating it would throw ConcurrentModificationException.
		if ( retval != null ) 
		{
			// remove intermediate/temporary pluggableDataDef elements
			for (DataDefinition pluggableDataDef : pluggableDataDefsToRemove) {
				dataDefList.remove(pluggableDataDef);
			}
			// save the resultDefinitions as a child of the parent DataDefinition
			if ( !resultDefinitions.getResultDefinitionList().isEmpty() )
			{
				// An empty ResultDefinitions is not attached, so the DD keeps whatever it had
				// before.
				retval.setResultDefinitions(resultDefinitions);
			}
		} else {
			// Only a heatmap regression may arrive without a matching DD. Every other section type
			// treats that as an error.
			if ( !specialHeatmapRegression ) {
				throw new UpdateException(
						"unable to find primary pluggable DataDefinition or ResultDefinition to modify");
			}
			// else -- need to create a 2nd DataDefinition for heatmap regresssion
			retval = createSecondDataDefintionForHeatmapRegression( parentDataDef, lookupBirdId );
			
			// add to end of DD list
			parentDataDef.add( retval);
		}

		return retval;
	}

	/**
	 * Creates a second DataDefinition for a heatmap regression. One DD
	 * contains the heatmap, the other contains the regression info.
	 * 
	 * If the DD holding the lookup result has a regression query, the
	 * heatmap result moves to the new DD and the regression analysis result
	 * takes its place. Otherwise the second ResultDefinition is moved to the
	 * new DD.
	 *   
	 * @param parentDataDef - ParentDataDefinition in question
	 * @param lookupBirdId - name of related ResultDefinition
	 */
	private static DataDefinition 
		createSecondDataDefintionForHeatmapRegression(
				ParentDataDefinition parentDataDef,
				String lookupBirdId ) 
	{
		DataDefinition retval = null;
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(parentDataDef.getSASReport());
		
		// information we will need to salvage during search
		String haveQueryType = null;
		List<ResultDefinition> resultDefList = null;
		boolean found = false;
		
		// ------------------------------------------------------------------------
		// look for the ResultDefinitions object that the ResultDefinition
		// with the lookup id belongs to
		search:
		for ( DataDefinition dataDef : parentDataDef.getDataDefinitionList() )
		{
			ResultDefinitions results = dataDef.getResultDefinitions();
			if ( results == null )
			{
				continue;
			}
			
			resultDefList = results.getResultDefinitionList();
			for ( ResultDefinition result : resultDefList )
			{
				if ( result.getName().equals( lookupBirdId ) )
				{
					// The layout below works on the results by index and relies on exactly three
					// of them. Any other count throws instead.
					if ( resultDefList.size() != 3 )
					{
						throw new UpdateException( "Found unexpected number of child <ResultDefinition/> "
								+ "elements while converting heatmap regression."
								);
					}
					
					// save the query type
					ProceduralQuery haveQuery = dataDef.getProceduralQuery();
					// Only the query type is kept from this DD; it chooses between the two layouts
					// below.
					haveQueryType = haveQuery.getType();
					
					// we are now done
					found = true;
					break search;
				}
			}
		}
		
		// ----------------------------------------------------------------------------
		
		if ( !found )
		{
			throw new UpdateException( "unable to find <ResultDefinition/> \"" + lookupBirdId
					+ "\" while converting heatmap regression." );
		}
		
		//
		// Create secondary DataDefinition to handle heatmap results.
		//
		retval = new DataDefinition();
		// generate a new ID for the DD
		retval.setName( "dd" + birdIdGenerator.getNextUniqueNameIndex() );
		retval.setType( "procedural" );
		
		ResultDefinitions newResultDefinitions = new ResultDefinitions();
		// The new DD is returned unattached; the caller appends it to the end of the parent's
		// list.
		retval.setResultDefinitions( newResultDefinitions );
		
		// check to see what query type we ended up with
		if ( haveQueryType != null && haveQueryType.equals( "regression" ) )
		{
			// this qualifies as query type "regression"
			// just toggle the results
			
			// first ResultDefinition object goes to heatmap
			ResultDefinition regressionPrimaryResultDef = resultDefList.get( 0 );
			String heatMapResultId = regressionPrimaryResultDef.getName();
			
			// second ResultDefinition object has secondary regression results, so
			// it becomes primary
			ResultDefinition regressionAnalysisResultDef = resultDefList.get( 1 );
			regressionPrimaryResultDef.setName( regressionAnalysisResultDef.getName() );
			
			// use id generator to ensure we do not generate a duplicate rid
			regressionAnalysisResultDef.setName( "dd" + birdIdGenerator.getNextUniqueNameIndex() );
			
			// add a ResultDefinition to represent the heatmap result
			ResultDefinition heatMapResultDef = new ResultDefinition();
			heatMapResultDef.setName( heatMapResultId );
			heatMapResultDef.setPurpose( PQIConversionHelper.PURPOSE_PRIMARY );
			newResultDefinitions.add( heatMapResultDef );
			
			
		}
		else // fallback logic -- extract out the second ResultDefinition object
			 // and create new empty DD
		{
			// move second one to the new DataDefinition
			ResultDefinition toMoveResultDef = resultDefList.get( 1 );
			// Worked example with results [a, b, c]. The old DD keeps [a, c], and the new DD gets
			// [b, ddM], where ddM is a fresh id. The element is read before it is removed by
			// index.
			resultDefList.remove( 1 );
			
			// add the result to the rewritten DataDefinition in retval
			newResultDefinitions.add( toMoveResultDef );
			
			
			// new ResultDefinition
			ResultDefinition additionalResultDef = new ResultDefinition();
			additionalResultDef.setName( "dd" + birdIdGenerator.getNextUniqueNameIndex() );
			newResultDefinitions.add( additionalResultDef );
		}			
		
		return retval;
	}
	
	/**
	 * Returns object representing the <DataSource/> element with the given id
	 * 
	 * @param report representing the live report to clean up
	 * @param dsBirdId  String bird id for a <DataSource/> element
	 * @return object representing the <DataSource/> element with the given id
	 */
	public static DataSource getDataSourceWithId( SASReport report, String dsBirdId) 
	{
		DataSource retval = null;
		// The report must have DataSources. The result is null when no source name matches.
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();
		for (DataSource dataSource : dataSourceList) {
			if (dataSource.getName().equals(dsBirdId)) {
				retval = dataSource;
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns the purpose attribute for resDefBirdId in the ResultDefinition.
	 * 
	 * @param dataDefs
	 *            List<DataDefinition>
	 * @param resDefBirdId
	 *            ResultDefinition name attribute
	 * @return the ResultDefinition purpose attribute, may be null
	 */
	public static String getResultDefinitionPurpose(
			List<DataDefinition> dataDefs, String resDefBirdId) {
		String retval = null;
		if (dataDefs != null) {
			for (DataDefinition dataDef : dataDefs) {
				ResultDefinitions resDefs = dataDef
						.getResultDefinitions();
				if (resDefs != null) {
					List<ResultDefinition> resDefList = resDefs
							.getResultDefinitionList();
					for (ResultDefinition resDef : resDefList) {
						if (resDef.getName().equals(resDefBirdId)) {
							// A match returns at once, even when its purpose is null, which the
							// caller cannot tell apart from not found. A DD's own
							// ResultDefinitions are searched before its nested DDs.
							retval = resDef.getPurpose();
							return retval;
						}
					}
				}
				// inner DataDefinition?
				if (dataDef instanceof ParentDataDefinition) {
					ParentDataDefinition parentDataDef = (ParentDataDefinition) dataDef;
					String childResults = getResultDefinitionPurpose(
							parentDataDef.getDataDefinitionList(),
							resDefBirdId);
					if (childResults != null) {
						retval = childResults;
						break;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Returns the first child DataDefinition of a ParentDataDefinition that
	 * has a ResultDefinition named groupResultDef.
	 * 
	 * @param report
	 *            SASReport
	 * @param groupResultDef
	 *            name of the ResultDefinition to look for
	 * @return DataDefinition, may be null
	 */
	public static DataDefinition findDataDefinitionWithResultDefinition(
			SASReport report, String groupResultDef) {
		DataDefinition retval = null;
		// find reports with a PDD objects
		DataDefinitions dataDefs = report.getDataDefinitions();
		if (dataDefs != null) {
			List<DataDefinition> dataDefList = dataDefs
					.getDataDefinitionList();
			for (DataDefinition dataDef : dataDefList) {
				if (dataDef instanceof ParentDataDefinition) {
					// look for group result def
					ParentDataDefinition parentDataDef = (ParentDataDefinition) dataDef;
					// Only direct children of top-level PDDs are searched; deeper nesting and
					// top-level plain DDs are not.
					List<DataDefinition> childDataDefList = parentDataDef
							.getDataDefinitionList();
					if (childDataDefList != null) {
						for (DataDefinition childDataDef : childDataDefList) {
							ResultDefinitions resultDefs = childDataDef
									.getResultDefinitions();
							if (resultDefs != null) {
								List<ResultDefinition> resultDefList = resultDefs
										.getResultDefinitionList();
								for (ResultDefinition resultDef : resultDefList) {
									if (resultDef.getName().equals(
											groupResultDef)) {
										retval = childDataDef;
										return retval;
									}
								}
							}
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Moves the PredefinedDataItem objects from the DataDefinition to the live
	 * data source.
	 * 
	 * @param report
	 *            SASReport
	 * @param dataDef
	 *            DataDefinition
	 * @param birdIdMap
	 *            Map<String, String> for tracking old/new birdId
	 *            conversions
	 */
	public static void movePredefinedDataItemsToDataSource(SASReport report,
			DataDefinition dataDef, Map<String, String> birdIdMap) {
		// use id generator to ensure no duplicate ids are used
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
		// get the data source
		String dataSourceBirdId = dataDef.getDataSourceReference();
		DataSource dataSource = getDataSourceWithId(report, dataSourceBirdId);
		if (dataSource == null) {
			String msg = "unable to find DataSource \"" + dataSourceBirdId
					+ "\"";
			// Without the data source nothing is converted, and the DD is left as it was.
			return;
		}

		// list of items to move to the live source
		List<BusinessItemsContentInterface> bizItemsToMove = new ArrayList<BusinessItemsContentInterface>();
		// iterate through BusinessItemsContentInterface objects
		BusinessItems bizItems = dataDef.getBusinessItems();
		// Predefined items are collected first and converted in a second pass, because the
		// conversion adds to and removes from bizItemsList.
		List<BusinessItemsContentInterface> bizItemsList = bizItems
				.getBusinessItemsContentList();
		for (BusinessItemsContentInterface bizItem : bizItemsList) {
			if (bizItem instanceof PredefinedDataItem) {
				bizItemsToMove.add(bizItem);
			}
		}

		// convert/move each item in the list
		for (BusinessItemsContentInterface bizItem : bizItemsToMove) {
			PredefinedDataItem predefItem = (PredefinedDataItem) bizItem;
			String predefItemName = predefItem.getName();
			String predefItemLabel = predefItem.getLabel();
			String predefCalculation = predefItem.getCalculation();
			String predefTotal = predefItem.getTotal();

			// see if a matching SourcePredefinedDataItem entry exists in the
			// live data source
			SourcePredefinedDataItem existingSourcePredefItem = 
					findSourcePredefItem(dataSource, predefCalculation, predefTotal);

			// generate/save new reference
			String reference = null;

			// if the existing source already has a matching entry
			if (existingSourcePredefItem != null) {
				// The id of a source item with the same calculation and total is reused. Otherwise
				// a fresh "bi" id is taken, and the source item is created further down.
				reference = existingSourcePredefItem.getName();
			}
			// live source date item will be generated with new rid
			else {
				reference = "bi" + birdIdGenerator.getNextUniqueNameIndex();
			}

			// see if there is already a RelationalDataItem that matches the
			// reference we need
			boolean rdiAlreadyCreated = false;
			// If the DD already has a RelationalDataItem based on that id, the predefined item is
			// dropped. Its name is recorded in birdIdMap as pointing to that existing item, so
			// references to it can be redirected.
			for (BusinessItemsContentInterface item : bizItemsList) {
				if (item instanceof RelationalDataItem) {
					RelationalDataItem rdi = (RelationalDataItem) item;
					String rdiBase = rdi.getBase();
					if (rdiBase != null && rdiBase.equals(reference)) {
						rdiAlreadyCreated = true;
						birdIdMap.put(predefItemName, rdi.getName());
					}
				}
			}

			if (rdiAlreadyCreated) {
				// just remove existing bizItem since it is already
				// pointing to the existing relational data item
				bizItemsList.remove(bizItem);
			} else {
				// convert the PredefinedDataItem to a RelationalDataItem
				RelationalDataItem newDataItem = new RelationalDataItem();
				// The new RelationalDataItem keeps the predefined item's name, so references to it
				// need no remapping. It is appended to the end of the list.
				newDataItem.setName(predefItemName);
				newDataItem.setBase(reference);
				// add the new RelationalDataItem to the data def
				bizItemsList.add(newDataItem);
				// remove predefItem
				bizItemsList.remove(bizItem);
			}

			// if the SourcePredefItem didn't exist in the live data source
			if (existingSourcePredefItem == null) {
				// generate entry for the live data source
				createSourcePredefinedDataItem(dataSource, reference,
						predefItem);
			}

			// also create a SourcePredefinedDataItem with the complementary
			// calculation and total=null if it doesn't exist yet
			String otherCalculation = null;
			// The complementary item always has a null total. totalCount pairs with
			// totalCountPercent, and any other calculation pairs with totalCount. Example: a
			// totalCountPercent item with total "x" leaves the source with a totalCountPercent/"x"
			// item and a totalCount item without a total.
			if (predefCalculation.equals(TOTAL_COUNT)) {
				otherCalculation = TOTAL_COUNT_PERCENT;
			} else {
				otherCalculation = TOTAL_COUNT;
			}
			SourcePredefinedDataItem otherSourcePredefItem = 
					findSourcePredefItem(dataSource, otherCalculation, null);
			// New source items created in one call take separate indices from the same generator,
			// so their ids differ.
			if (otherSourcePredefItem == null) {
				// generate the new SourcePredefinedDataItem
				createSourcePredefinedDataItem(dataSource, "bi"
						+ birdIdGenerator.getNextUniqueNameIndex(),
						otherCalculation);
			}
		}
	}

	/**
	 * Returns the DataItem, GroupedItem or Hierarchy object of the data
	 * source with the given id.
	 * 
	 * @param dataSource
	 *            DataSource
	 * @param itemId
	 *            String BiRD id of the item
	 * @return the matching business item, or null if not found
	 */
	public static BusinessItemFolderContentInterface 
		getBizItemFromDataSource(
				DataSource dataSource,
				String itemId ) 
	{
		BusinessItemFolderContentInterface retval = null;
		String name = null;
		BusinessItemFolder bizFolder = dataSource
				.getBusinessItemFolder();
		for ( BusinessItemFolderContentInterface bizItem : bizFolder.getList() ) {
			if (bizItem instanceof DataItem) {
				DataItem item = (DataItem) bizItem;
				name = item.getName();
			} else if (bizItem instanceof GroupedItem) {
				GroupedItem item = (GroupedItem) bizItem;
				name = item.getName();
			} else if (bizItem instanceof Hierarchy) {
				Hierarchy item = (Hierarchy) bizItem;
				name = item.getName();
			} else {
				// Items of other types are skipped. The data source must have a
				// BusinessItemFolder.
				continue;
			}

			if (name.equals(itemId)) {
				retval = bizItem;
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns the DataItem object of the data source with the given id.
	 * 
	 * @param dataSource
	 *            DataSource
	 * @param dataItemId
	 *            String BiRD id of the DataItem
	 * @return the matching DataItem, or null if not found
	 */
	public static DataItem getDataItemFromDataSource(
			DataSource dataSource, String dataItemId) {
		DataItem retval = null;
		String name = null;
		BusinessItemFolder bizFolder = dataSource
				.getBusinessItemFolder();
		for (BusinessItemFolderContentInterface bizItem : bizFolder.getList()) {
			if (!(bizItem instanceof DataItem)) {
				continue;
			}
			DataItem item = (DataItem) bizItem;
			name = item.getName();
			if (name.equals(dataItemId)) {
				retval = item;
				break;
			}
		}
		return retval;
	}

	/**
	 * Returns List<DataSource> of DataSource objects representing pluggable
	 * data sources.
	 * 
	 * @param report
	 *            SASReport
	 * @return List<DataSource> of DataSource
	 *         objects representing pluggable data sources
	 */
	public static List<DataSource> findAllPluggableDataSources(
			SASReport report) {
		List<DataSource> retval = new ArrayList<DataSource>();
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();
		for (DataSource dataSource : dataSourceList) {
			String type = dataSource.getType();
			if (type.equals("pluggable")) {
				retval.add(dataSource);
			}
		}
		return retval;
	}

	/**
	 * Removes the DataSource objects from the report that represent pluggable
	 * data sources.
	 * 
	 * @param report
	 *            SASReport
	 */
	public static void 
		removeAllPluggableDataSourcesFromReport(
				SASReport report) 
	{
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();

		// get a list of the pluggable data sources
		List<DataSource> dataSourcesToRemove = findAllPluggableDataSources(report);

		// iterate through the list of DataSource objects to remove
		for (DataSource dataSource : dataSourcesToRemove) {
			// remove the DataSource
			dataSourceList.remove(dataSource);
		}
	}

	/**
	 * Adds totalCount and totalCountPercent SourcePredefinedDataItem entries
	 * to the DataSource if they are missing.
	 * 
	 * @param report
	 *            SASReport
	 * @param dataSource
	 *            DataSource
	 */
	public static void createPredefinedItemsIfNecessary(
			SASReport report, DataSource dataSource )
	{
		if (report == null || dataSource == null) {
			return;
		}

		// prevent expanding map datasource
		String type = dataSource.getType();
		if (type != null && type.equals("mapprovider")) {
			return;
		}

		// use id generator to ensure no duplicate ids are used
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);

		// find/add count totals
		SourcePredefinedDataItem totalCountPredefItem = findSourcePredefItem(
				dataSource, TOTAL_COUNT, null);
		// Both lookups use a null total, so count items that carry a total do not satisfy them.
		// Each missing item gets its own fresh id.
		if (totalCountPredefItem == null) {
			// create the PredefinedDataItem for totalCount
			createSourcePredefinedDataItem(dataSource, "bi"
					+ birdIdGenerator.getNextUniqueNameIndex(),
					TOTAL_COUNT);
		}
		SourcePredefinedDataItem totalCountPercentPredefItem = 
				findSourcePredefItem(dataSource, TOTAL_COUNT_PERCENT, null);
		if (totalCountPercentPredefItem == null) {
			// create the PredefinedDataItem for totalCountPercent
			createSourcePredefinedDataItem(dataSource, "bi"
					+ birdIdGenerator.getNextUniqueNameIndex(),
					TOTAL_COUNT_PERCENT);
		}
	}

	/**
	 * Move the AppliedFilters to the ProceduralQuery object.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @param procQuery
	 *            ProceduralQuery to move the filters to
	 */
	public static void 
		moveAppliedFiltersIntoProcQuery(
				ParentDataDefinition parentDataDef, 
				ProceduralQuery procQuery )
	{
		AppliedFilters oldAppliedFilters = parentDataDef
				.getAppliedFilters();
		if (oldAppliedFilters != null) {
			// Only the DetailFilters part of the old AppliedFilters is carried over, and it must
			// be present.
			DetailFilters oldDetailFilters = oldAppliedFilters
					.getDetailFilters();
			// add a new AppliedFilters sub element
			AppliedFilters newAppliedFilters = new AppliedFilters();
			// add a new DetailFilters object
			DetailFilters newDetailFilters = new DetailFilters();
			newAppliedFilters.setDetailFilters(newDetailFilters);
			// copy the filters to the new location
			for (BusinessItem bizItem : oldDetailFilters.getBusinessItemList()) {
				newDetailFilters.add(bizItem);
			}
			procQuery.setAppliedFilters(newAppliedFilters);
			// remove the old AppliedFilters object
			parentDataDef.setAppliedFilters(null);
		}
	}

	/**
	 * Adds marker/fill style entries for a geo graph to the first stylesheet
	 * of the report.
	 * 
	 * @param graph
	 *            Graph
	 * @param color
	 *            String color, may be prefixed with "type:"
	 * @param symbol
	 *            String marker symbol
	 */
	public static void 
		addStyleSheetEntryForGeoMarkerAttrs(
			Graph graph,
			String color,
			String symbol) 
	{
        SASReport report = graph.getSASReport(); 
		String graphName = graph.getName();
		String geoSubType = graph.getGraphSubType();
		
 		// Both color and symbol must be non-null, since contains is called on them directly. A
 		// color given as "type:value" keeps only the text after the first colon.
 		if(color.contains(":"))
 		{
 			String tmp = color.substring(color.indexOf(":") + 1);
 			color = tmp;
 		}
 		
 		// Any symbol containing a colon is replaced by squarefilled.
 		if(symbol.contains(":"))
 		{
 			symbol = "squarefilled";
 		}
 		if(symbol.isEmpty() && color.isEmpty())
        {
        	return;
        }
 		else		
 		{
     		MediaSchemes mediaSchemes = report.getMediaSchemes();
     		List<ReportElement> stylesheets = ReportElementVisitorUtils.getElementsByType(mediaSchemes, Stylesheet.class);
     		// Only the first stylesheet of the report's media schemes is changed; without one
     		// nothing is written.
     		if(stylesheets.size() > 0)
     		{
     			Stylesheet stylesheet = (Stylesheet)stylesheets.get(0);
     			String defaultStyleBaseName = ".GraphDataStyleDefault";
     			// The color returned here may be the marker-color already stored on the default
     			// style. That color is then used for the Style1 entry, so both entries end up with
     			// the same color.
     			color = fixupStyle(graphName, geoSubType, defaultStyleBaseName, color, symbol, stylesheet);
     			String Style1BaseName = ".GraphDataStyle1";
     			fixupStyle(graphName, geoSubType, Style1BaseName, color, symbol, stylesheet);
     			
     		}
 		}		
	}
	
	private static String fixupStyle(String graphName, String geoSubType, String styleBaseName, String color, String symbol, Stylesheet stylesheet)
	{
		Map<String, Style> styles = stylesheet.getStyles();
		// Style keys have the form "#<graph name> <base name>", for example "#graph1
		// .GraphDataStyleDefault" for a graph named graph1. A missing style is created and
		// registered under that key.
		String styleName = "#" + graphName + " " + styleBaseName ;
		Style style = styles.get(styleName);
		if(style == null)
		{
			style = new Style();
			style.setStyleName(styleName);
			styles.put(styleName, style);
		}
		String orgMarkerColor = style.getProperty("marker-color");
		// An existing marker-color takes precedence over the color passed in and becomes the
		// returned color.
		if(orgMarkerColor!=null)
		{
			color = orgMarkerColor;
		}
		// geoScatter graphs get marker, text and line colors plus the marker symbol. Every other
		// subtype gets only fill-color, and the symbol is ignored. A property already set to a
		// non-empty value is never overwritten. geoSubType must be non-null.
		if(geoSubType.equals("geoScatter")) 
		{
		    
			if((style.getProperty("marker-color") == null || (style.getProperty("marker-color").isEmpty())) && (color != null && !color.isEmpty()))
     			style.putProperty("marker-color", color);
     		if((style.getProperty("text-color") == null ||  (style.getProperty("text-color").isEmpty())) && (color != null && !color.isEmpty()))
     			style.putProperty("text-color", color);
     		if((style.getProperty("line-color") == null ||  (style.getProperty("line-color").isEmpty())) && (color != null && !color.isEmpty()))
     			style.putProperty("line-color", color);
     		if((style.getProperty("marker-symbol") == null ||  (style.getProperty("marker-symbol").isEmpty())) && (symbol != null && !symbol.isEmpty()))
     			style.putProperty("marker-symbol", symbol);
	    }
		else
		{			
			if((style.getProperty("fill-color") == null || (style.getProperty("fill-color").isEmpty())) && (color != null && !color.isEmpty()))
     			style.putProperty("fill-color", color);
		}
		return color;
	}

	
	/**
	 * Move AppliedFilters to the first MultidimensionalQuery.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @param multidimensionalQueryList
	 *            List<MultidimensionalQuery>
	 */
	public static void 
		moveAppliedFiltersIntoMDQuery(
				ParentDataDefinition parentDataDef,
				List<MultidimensionalQuery> multidimensionalQueryList )
	{
		AppliedFilters oldAppliedFilters = parentDataDef
				.getAppliedFilters();
		if (oldAppliedFilters != null) {
			DetailFilters oldDetailFilters = oldAppliedFilters
					.getDetailFilters();
			// add a new AppliedFilters sub element
			AppliedFilters newAppliedFilters = new AppliedFilters();
			// add a new DetailFilters object
			DetailFilters newDetailFilters = new DetailFilters();
			newAppliedFilters.setDetailFilters(newDetailFilters);
			// copy the filters to the new location
			for (BusinessItem bizItem : oldDetailFilters.getBusinessItemList()) {
				newDetailFilters.add(bizItem);
			}
			// Only the first query receives the filters, so the list must not be empty. The old
			// DetailFilters must be present here as well.
			multidimensionalQueryList.get(0).setAppliedFilters( 
					newAppliedFilters );
			// remove the old AppliedFilters object
			parentDataDef.setAppliedFilters(null);
		}
	}

	/**
	 * Adds a synthetic data item to the bizItemList.
	 * 
	 * @param ref
	 *            String
	 * @param bizItemList
	 *            List<BusinessItemsContentInterface>
	 */
	public static void 
		addSyntheticDataItem(
				String ref, 
				List<BusinessItemsContentInterface> bizItemList )
	{
		addSyntheticDataItem( ref, null, bizItemList );
	}

	/**
	 * Adds a synthetic data item to the bizItemList.
	 * 
	 * @param ref
	 *            String
	 * @param label
	 *            String
	 * @param bizItemList
	 *            List<BusinessItemsContentInterface>
	 */
	private static void 
		addSyntheticDataItem(
				String ref, 
				String label,
				List<BusinessItemsContentInterface> bizItemList )
	{
		//
		// Using synthetic items in place of defunct PredefinedDataItem
		//
		SyntheticDataItem syntheticDataItem = new SyntheticDataItem();
		syntheticDataItem.setName( ref );
		syntheticDataItem.setLabel( label );
		bizItemList.add( syntheticDataItem );
	}

	/**
	 * Returns a (key/value)=(externalReference or label/name) representation
	 * of the BusinessItemFolder provided as input.
	 * 
	 * @param dataSource
	 *            DataSource object
	 * @return (key/value)=(externalReference/name) representation of the
	 *         BusinessItemFolder
	 */
	public static Map<String, String> createReferenceMap(DataSource dataSource) {
		Map<String, String> retval = new HashMap<String, String>();
		// BusinessItemFolder
		BusinessItemFolder bizFolder = dataSource
				.getBusinessItemFolder();
		for (BusinessItemFolderContentInterface bizItem : bizFolder.getList()) {
			String key = null;
			String val = null;
			if (bizItem instanceof AbstractDataItem) {
				AbstractDataItem item = (AbstractDataItem) bizItem;
				val = item.getName();
				// The external reference is preferred as the key, and the label is used only when
				// it is null. Items sharing a key overwrite each other, so the last one in the
				// folder wins.
				key = item.getExternalReference();
				if (key == null) {
					key = item.getLabel();
				}
			} else if (bizItem instanceof QueryDataItem) {
				QueryDataItem item = (QueryDataItem) bizItem;
				val = item.getName();
				key = item.getLabel();
			} else if (bizItem instanceof FilterItem) {
				// filter items are skipped
				continue;
			}
			if (key != null && val != null) {
				retval.put(key, val);
			} else {
				// An item of any type other than AbstractDataItem, QueryDataItem and FilterItem
				// leaves key and value null and ends here with an exception. So does an item that
				// lacks both an external reference and a label.
				throw new UpdateException(
						"key and/or value was null for bird id \"" + val + "\"");
			}
		}
		return retval;
	}

	/**
	 * Returns a string representation of the geomap source the given DataDefinition.
	 * 
	 * @param sasReport  SASReport
	 * @param geoDataDef  String data definition name
	 * @return a string representation of the geomap source the given DataDefinition
	 */
	public static String getGeoMapProviderOption( SASReport sasReport, String geoDataDef )
	{
		String retval = null;
		String mapDataSourceId = null;
		DataDefinitions dataDefs = sasReport.getDataDefinitions();
		// locate the DataDefininition with our geo map
		for ( DataDefinition dataDef : dataDefs.getDataDefinitionList() )
		{
			if ( geoDataDef.equals( dataDef.getName() ) )
			{
				mapDataSourceId = dataDef.getDataSourceReference();
				break;
			}
		}
		if ( mapDataSourceId != null )
		{
			DataSource mapDataSource = getDataSourceWithId( sasReport, mapDataSourceId );
			if ( mapDataSource != null )
			{
				EsriMapProvider esriProvider = mapDataSource.getEsriMapProvider();
				if ( esriProvider != null )
				{
					retval = esriProvider.getService();
				}
				else
				{
					OpenStreetMapProvider osmProvider = mapDataSource.getOpenStreetMapProvider();
					if ( osmProvider != null )
					{
						retval = osmProvider.getOsmType();
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Looks for a currency pattern in the BusinessItem format:
	 * CURRENCY_<isocode><rounding> or CURRENCY<rounding>
	 * and replaces it with the result of updateCurrencyFormatByLocale().
	 * 
	 * @param dataSource - data source in question
	 */
	public static void migrateCurrencyFormats( DataSource dataSource )
	{
		BusinessItemFolder bizItems = dataSource.getBusinessItemFolder();
		if (bizItems != null) {
			List<BusinessItemFolderContentInterface> bizItemList = 
					bizItems.getList();
			if (bizItemList != null) {
				for (BusinessItemFolderContentInterface bizItem : bizItemList) {
					if (!(bizItem instanceof AbstractDataItem)) {
						continue;
					}
					AbstractDataItem dataItem = (AbstractDataItem) bizItem;
					String format = dataItem.getFormat();

					// The prefix test here ignores case, but the conversion matches "CURRENCY"
					// case-sensitively. A lower-case format such as "currency10" is therefore
					// replaced by COMMA20.2.
					if (format != null && format.toUpperCase().startsWith(PQIConversionHelper.CURRENCY)) {
						String replacementFormat = null;
						replacementFormat = updateCurrencyFormatByLocale(format);

						dataItem.setFormat(replacementFormat);
					}
				}
			}
		}
	}
	
	/**
	 * Converts a CURRENCY format into a COMMA format (no locale) or an
	 * NLMNL format with the locale's currency symbol. Falls back to
	 * COMMA20.2 if the format or the locale's symbol cannot be resolved.
	 * 
	 * @param format - the CURRENCY format string
	 * @return the replacement format
	 */
	public static String updateCurrencyFormatByLocale(String format) {
		String retval = null;

		final String ERROR_DEFAULT = "COMMA20.2";
		String locale = null;
		String numberFormat = null;

		// Possible formats
		// CURRENCY, CURRENCY10, CURRENCY10.0, CURRENCY_EUROPE-EURO, CURRENCY_EUROPE-EURO10.0,
		// CURRENCY_UAE10.0

		if (format.startsWith(PQIConversionHelper.CURRENCY + "_")) {
			Pattern p = Pattern.compile("^" + PQIConversionHelper.CURRENCY + "_(\\D+)+(\\d*|\\d*\\.\\d*)$");
			Matcher matcher = p.matcher(format);
			if (matcher.find()) {
				// group(0) = CURRENCY_EUROPE-EURO10.0
				// group(1) = EUROPE-EURO
				locale = matcher.group(1);
				// group(2) = 10.0
				numberFormat = matcher.group(2);
			}
		} else if (format.startsWith(PQIConversionHelper.CURRENCY)){
			Pattern p = Pattern.compile("^" + PQIConversionHelper.CURRENCY + "(\\d*|\\d*\\.\\d*)$");
			Matcher matcher = p.matcher(format);
			if (matcher.find()) {
				// group(0) = CURRENCY10.00
				// group(1) = 10.00
				numberFormat = matcher.group(1);
			}
		}
		// A number part without a decimal point gets the currency precision appended. "CURRENCY10"
		// becomes "10." plus the precision for a null locale. A bare "CURRENCY" matches with an
		// empty number part, so it becomes "." plus the precision.
		if (numberFormat != null && numberFormat.indexOf(".") == -1) {
			int precision = SASFormat.getCurrencyPrecision(locale);
			numberFormat += "." + precision;
		}
		// With no locale the result is a COMMA format, for example "CURRENCY10.2" becomes
		// "COMMA10.2". A format that neither pattern matched falls back to COMMA20.2.
		if (locale == null) {
			if (numberFormat == null) {
				retval = ERROR_DEFAULT;
			} else {
				retval = "COMMA" + numberFormat;
			}
		} else {		 
			String symbol = SASFormat.getCurrencySymbol(locale);
			// A locale whose currency symbol cannot be resolved falls back to COMMA20.2 and loses
			// its width. Otherwise "CURRENCY_EUROPE-EURO10.0" becomes "NLMNL" plus the symbol plus
			// "10.0".
			if (symbol == null) {
				retval = ERROR_DEFAULT;
			} else if (numberFormat == null) {
				retval = "NLMNL" + symbol;
			} else {
				retval = "NLMNL" + symbol + numberFormat;
			}
		}
		return retval;
	}

	/**
	 * Removes tip labels and tip formats from every graph of the report.
	 * 
	 * @param report - report in question
	 */
	public static void removeTipLabelsAndTipFormats( SASReport report )
	{
		VisualElements vizElements = report.getVisualElements();
		
		for ( VisualElement vizElement : vizElements.getVisualElementList() )
		{
			if ( vizElement instanceof Graph )
			{
				Graph graph = (Graph) vizElement;
				// get a machine to process the graph
				GTMLProcessor processor = new GTMLProcessor ( graph, null );
				// remove tip labels and tip formats
				processor.removeTipLabelsAndTipFormats();
			}
		}
	}
	
	/**
	 * Returns the name of the hierarchy that contains the column named by colName.
	 * @param updater - the V74toR11ReportQueryUpdater handling this query
	 * @param vaeQueryBean - the vaeQueryBean object
	 * @param colName - the column name
	 * @return String name or null if not found.
	 */
	public static String findHierarchyContainingColumn( 
			V74toR11ReportQueryUpdater updater, 
			VaeDynaBean vaeQueryBean, 
			String colName )
	{
		String retval = null;
		boolean found = false;
		List<VaeDynaBean> hierarchies = updater.getBeanListProperty( vaeQueryBean, "hierarchies" );
		if ( hierarchies != null )
		{
			for ( VaeDynaBean hierarchy : hierarchies ) {
				// find out if the hierarchy contains the column
				List<VaeDynaBean> levels = updater.getBeanListProperty( hierarchy, "levels" );
				for ( VaeDynaBean level : levels ) {
					// get the variable definition
					VaeDynaBean variable = updater.getBeanProperty( level, "variable" );
					// get the alias
					String varName = updater.getStringProperty( variable, "alias" );
					// Columns are matched by the variable alias of each level. The first hierarchy
					// in list order that contains the column wins, and every hierarchy must have
					// levels.
					if ( varName.equals( colName ) )
					{
						// set return value
						retval = updater.getStringProperty( hierarchy, "name" );
						found = true;
						break;
					}
				}
				// break out of the outer loop if we've found our item
				if ( found )
				{
					break;
				}
			}
		}
		return retval;
	}
	
	// Private methods

	/**
	 * Returns Map<String,String> initialized with entries that have
	 * (key/value)=(keyMap.value/valueMap.value) for each shared key.
	 * 
	 * @param keyMap
	 * @param valueMap
	 * @param liveDataSource
	 * @return Map<String,String> initialized with entries that have
	 *         (key/value)=(keyMap.value/valueMap.value).
	 */
	private static Map<String, String> 
		combineReferenceMaps(
				Map<String, String> keyMap,
				Map<String, String> valueMap,
				DataSource liveDataSource )
	{
		Map<String, String> retval = new HashMap<String, String>();

		for ( String key : keyMap.keySet() )
		{
			// Example: pluggable {"Sales" -> "bi3"} and live {"Sales" -> "bi17"} give {"bi3" ->
			// "bi17"}. Keys without a live counterpart are left out and reported as a warning on
			// the live data source.
			String outputKey = keyMap.get( key );
			String outputVal = valueMap.get( key );
			if ( outputVal != null )
			{
				retval.put( outputKey, outputVal );
			} else {
				String msg = "unable to find key \"" + key + "\" in value map";
				logger.debug( MessageHolder.getLogPrefix() + msg );
				MessageHolder.warn( null, msg, liveDataSource );
			}
		}
		return retval;
	}

	/**
	 * Returns the live DataSource object that represents the same data as the
	 * pluggable DataSource.
	 * 
	 * @param report
	 *            SASReport
	 * @param pluggableDataSource
	 *            DataSource of type "pluggable" object
	 * @return live DataSource object that represents the same data as the
	 *         pluggable DataSource
	 */
	private static DataSource findLiveDataSourceForPluggableDataSource(
			SASReport report, DataSource pluggableDataSource) {
		DataSource retval = null;
		InMemoryResource pluggableIMR = pluggableDataSource
				.getInMemoryResource();
		// The pluggable source must have an InMemoryResource; its name is read without a check.
		String pluggableTableSBIP = pluggableIMR.getResourceName();
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();

		for (DataSource dataSource : dataSourceList) {
			InMemoryResource curIMR = dataSource.getInMemoryResource();
			if (curIMR == null) {
				continue;
			}
			String tableSBIP = curIMR.getResourceName();
			// Sources are paired by the resource name of their InMemoryResource. The pluggable
			// source itself is skipped by identity, and the first other match wins. The result is
			// null when no other source shares the name.
			if (pluggableTableSBIP.equals(tableSBIP)) {
				if (dataSource != pluggableDataSource) {
					retval = dataSource;
					break;
				}
			}
		}
		return retval;
	}

	/**
	 * Returns a version of the parentDataDefXML string with pluggable birdIds
	 * replaced by their corresponding live birdId value from the map.
	 * 
	 * @param parentDataDefXML
	 *            String representing the PDD which contains PluggableQuery and
	 *            DataItem objects that belong to a pluggable data source
	 * @param birdIdMap
	 *            Map<String, String> key= pluggable birdId, value= live
	 *            birdId
	 * @return String representing the equivalent pluggable query for live data
	 *         source
	 */
	private static String 
		replaceBirdIds(
				String parentDataDefXML, 
				Map<String, String> birdIdMap,
				ParentDataDefinition pdd ) 
	{
		String retval = parentDataDefXML;
		// Keys are applied one after another to the running result. A replacement value that
		// equals another key can therefore be rewritten again, and HashMap iteration order decides
		// whether that happens.
		for ( String pluggableBirdId : birdIdMap.keySet() ) 
		{
			// the birdId must be preceded by a non-word character and
			// followed by a non-digit character
			String patternStr = "([^\\w])" + pluggableBirdId + "([^\\d])";
			// The id may not sit inside a longer token. The character before it must be a non-word
			// character and the one after must be a non-digit. With key "bi1", a quoted "bi1"
			// matches, but "bi12" does not, because '2' follows. Both boundary characters are
			// captured and written back unchanged. An id at the very start or very end of the
			// string is never matched, since a character is needed on each side.
			Pattern pattern = Pattern.compile( patternStr );
			
			Matcher matcher = pattern.matcher( retval );
			while ( matcher.find() )
			{
				// A key mapped to itself would leave the text unchanged and only raise the
				// identical-string warning below. Skipping it lets the matcher go on to the next
				// occurrence.
				if ( pluggableBirdId.equals( birdIdMap.get( pluggableBirdId ) ) )
				{
					continue;
				}
				
				// replace the old birdId with the new one
				String prev = new String( retval );
				retval = retval.substring( 0, matcher.start() ) + matcher.group( 1 )  + birdIdMap.get( pluggableBirdId ) + matcher.group( 2 ) + retval.substring( matcher.end() );
				// The old matcher's offsets refer to the previous string, so after a change the
				// search restarts from the beginning of the new one. This also finds an occurrence
				// whose leading boundary character was used up as the trailing one of the match
				// just replaced, as in "bi1 bi1".
				if ( prev.equals( retval ) )
				{
					String msg = "replaceBirdIds(): previous and current strings were identical";
					logger.debug( MessageHolder.getLogPrefix() + msg );
					MessageHolder.warn( null, msg, pdd );
				}
				else
				{
					// restart the search on the updated string
					matcher = pattern.matcher( retval );
				}

			}
		}
		return retval;
	}

	/**
	 * Swaps the parentDataDef and dataDef entries in the corresponding
	 * DataDefinitionList element.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @param dataDef
	 *            DataDefinition that will replace the parentDataDef
	 */
	private static void 
		replaceParentDataDefinition(
				ParentDataDefinition parentDataDef,
				DataDefinition dataDef) 
	{
		if ( dataDef == null )
		{
			String msg = "attempted to add null DataDefinition to ParentDataDefinition";
			logger.debug( MessageHolder.getLogPrefix() + msg );
			MessageHolder.error( parentDataDef, msg );
		} else  {
			// The PDD must sit directly in a DataDefinitions element, or this cast fails. A PDD
			// not found in the list leaves the list unchanged.
			DataDefinitions parentDataDefs = (DataDefinitions) parentDataDef.getParent();
			List<DataDefinition> parentDataDefsList = parentDataDefs.getDataDefinitionList();
			int index = parentDataDefsList.indexOf( parentDataDef );
			if ( index >= 0 ) {
				// Inserting before removing keeps the new DD at the old position. With [x, pdd, y]
				// the list becomes [x, new, pdd, y] and then [x, new, y].
				parentDataDefsList.add( index, dataDef );
				parentDataDefsList.remove( parentDataDef );
			}
		}
	}

	/**
	 * Generate a SourcePredefinedDataItem for the datasource with the
	 * name=birdId and calculation=calculation. Adds SourcePredefinedDataItem to
	 * the datasource.
	 * 
	 * @param dataSource, the datasource to add the SourcePredefinedDataItem to
	 * @param birdId, the bird id for the new SourcePredefinedDataItem
	 * @param calculation, the calculation property string to use for the new
	 *            SourcePredefinedDataItem
	 */
	public static void createSourcePredefinedDataItem(
		DataSource dataSource,
		String     birdId, 
		String	   calculation ) 
	{
		BusinessItemFolder dsBizFolder = dataSource.getBusinessItemFolder();
		if (dsBizFolder != null) {
			SourcePredefinedDataItem sourcePredefItem = new SourcePredefinedDataItem();
			sourcePredefItem.setName(birdId);
			sourcePredefItem.setCalculation(calculation);
			sourcePredefItem.setUsage(null);
			// set the label/format to be the default for the PredefinedDataItem
			if ( calculation.equals(TOTAL_COUNT) ) 
			{
				// localized label
				String frequencyStr = MessageUtils.makeMessage( L10nMessages.FREQUENCY_TXT,
						MessageHolder.getLocale() );
				sourcePredefItem.setLabel( frequencyStr );
				sourcePredefItem.setFormat( "COMMA" );
			} else {
				// localized label
				String freqPercentStr = MessageUtils.makeMessage( L10nMessages.FREQUENCY_PERCENT_TXT,
						MessageHolder.getLocale() );
				// set the label/format to be the default for the PredefinedDataItem
				sourcePredefItem.setLabel( freqPercentStr );
				sourcePredefItem.setFormat( "PERCENT20.2" );
			}
			dsBizFolder.add( sourcePredefItem );
		}
	}

	/**
	 * Generate a SourcePredefinedDataItem for the datasource with the
	 * name=birdId and the calculation of pdi. Adds SourcePredefinedDataItem to
	 * the datasource.
	 * 
	 * @param dataSource
	 *            DataSource
	 * @param birdId
	 *            String
	 * @param pdi
	 *            PredefinedDataItem
	 */
	public static void 
		createSourcePredefinedDataItem(
			DataSource dataSource,
			String     birdId, 
			PredefinedDataItem pdi )
	{
		BusinessItemFolder dsBizFolder = dataSource
				.getBusinessItemFolder();
		if (dsBizFolder != null) {
			SourcePredefinedDataItem sourcePredefItem = new SourcePredefinedDataItem();
			String calculation = pdi.getCalculation();
			String total = pdi.getTotal();
			String format = pdi.getFormat();
			sourcePredefItem.setName(birdId);
			sourcePredefItem.setCalculation(pdi.getCalculation());
			sourcePredefItem.setUsage(null);
			// set the label/format to be the default for the PredefinedDataItem
			if ( calculation.equals(TOTAL_COUNT) && total == null ) { 				
				sourcePredefItem.setLabel( "Frequency" );
				sourcePredefItem.setFormat( "COMMA" );
			} else if ( calculation.equals(TOTAL_COUNT_PERCENT) && total == null ) { 
				sourcePredefItem.setLabel( "Frequency Percent" );
				sourcePredefItem.setFormat( "PERCENT20.2" );
			} else {
				sourcePredefItem.setLabel( pdi.getLabel() );
				sourcePredefItem.setFormat( pdi.getFormat() );
				sourcePredefItem.setTotal( pdi.getTotal() );
			}
			dsBizFolder.add(sourcePredefItem );
		}
	}

	/**
	 * Locates a SourcePredefinedDataItem according to the parameters of
	 * calculation and total.
	 * 
	 * @param dataSource
	 *            DataSource
	 * @param calculation
	 *            String
	 * @param total
	 *            String, may be null
	 * @return SourcePredefinedDataItem
	 */
	protected static SourcePredefinedDataItem 
		findSourcePredefItem(
				DataSource dataSource, 
				String calculation,
				String total )
	{
		SourcePredefinedDataItem retval = null;
		// BusinessItemFolder
		BusinessItemFolder dsBizFolder = dataSource
				.getBusinessItemFolder();
		if (dsBizFolder != null) {
			List<BusinessItemFolderContentInterface> dsBizFolderList = dsBizFolder
					.getBusinessItemFolderContentList();
			for (BusinessItemFolderContentInterface bizFolderItem : dsBizFolderList) {
				if (bizFolderItem instanceof SourcePredefinedDataItem) {
					SourcePredefinedDataItem dataItem = (SourcePredefinedDataItem) bizFolderItem;
					if (dataItem.getCalculation().equals(calculation)) {
						String otherTotal = dataItem.getTotal();
						// A null total matches only items without a total; a non-null total must
						// equal the item's total. The first match in folder order wins.
						if (total == null) {
							if (otherTotal == null) {
								retval = dataItem;
								break;
							}
						} else if (total.equals(otherTotal)) {
							retval = dataItem;
							break;
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Deletes the data source with the matching birdId.
	 * 
	 * @param report
	 *            SASReport
	 * @param pluggableDataSourceBirdId
	 *            String
	 */
	public static void 
		deletePluggableDataSource(
			SASReport report,
			String pluggableDataSourceBirdId )
	{
		DataSource dsToRemove = null;
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();
		for (DataSource dataSource : dataSourceList) {
			String name = dataSource.getName();
			if (name.equals(pluggableDataSourceBirdId)) {
				dsToRemove = dataSource;
				break;
			}
		}
		// Only the first source with that name is removed.
		if (dsToRemove != null) {
			dataSourceList.remove(dsToRemove);
		}
	}

	/**
	 * Deletes data sources of type pluggable in the report.
	 * 
	 * @param report
	 *            SASReport
	 */
	public static void 
		deletePluggableDataSources(
				SASReport report )
	{
		// Matches are gathered first and removed afterwards, so the list is never changed while it
		// is iterated.
		List<DataSource> dataSourcesToRemove = new ArrayList<DataSource>();
		DataSources dataSources = report.getDataSources();
		List<DataSource> dataSourceList = dataSources
				.getDataSourceList();
		for (DataSource dataSource : dataSourceList) {
			String type = dataSource.getType();
			if (type.equals("pluggable")) {
				dataSourcesToRemove.add(dataSource);
			}
		}

		for (DataSource ds : dataSourcesToRemove) {
			dataSourceList.remove(ds);
		}
	}

	/**
	 * Returns the Graph that corresponds to the ParentDataDefinition object.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @return the Graph that corresponds to the ParentDataDefinition object
	 */
	public static Graph 
		findGraphForParentDataDefinition(
				ParentDataDefinition parentDataDef )
	{
		Graph retval = null;
		String parentDataDefName = parentDataDef.getName();
		SASReport report = parentDataDef.getSASReport();
		List<VisualElement> vizElementList = report.getVisualElements()
				.getVisualElementList();
		for (VisualElement vizElement : vizElementList) {
			if (vizElement instanceof Graph) {
				Graph graph = (Graph) vizElement;
				// The graph is found by a data name equal to the PDD name, and the first such
				// graph wins.
				if (parentDataDefName.equals(graph.getDataName())) {
					retval = graph;
					break;
				}
			}
		}
		return retval;
	}

	/**
	 * Adds editorPropsMap items to the graph's editor properties.
	 * 
	 * @param parentDataDef
	 *            ParentDataDefinition
	 * @param editorPropsMap
	 *            Map<String,String> representing each key/value pair
	 */
	public static void 
		addEditorPropsToGraph(
				ParentDataDefinition parentDataDef,
				Map<String, String> editorPropsMap ) 
	{
		Graph graph = findGraphForParentDataDefinition(parentDataDef);
		if (graph != null) {
			addEditorPropsToGraph( graph, editorPropsMap );
		} else {
			throw new UpdateException(
					"unable to find graph for ParentDataDefinition \"" 
							+ parentDataDef.getName() + "\"");
		}
	}

	/**
	 * Adds editorPropsMap items to the graph's editor properties.
	 * 
	 * @param graph
	 *            Graph
	 * @param editorPropsMap
	 *            Map<String,String> representing each key/value pair
	 */
	public static void 
		addEditorPropsToGraph(
				Graph graph,
				Map<String, String> editorPropsMap ) 
	{
		EditorProperties editorProps = graph.getEditorProperties();
		if ( editorProps == null ) {
			editorProps = new EditorProperties();
			graph.setEditorProperties(editorProps);
		}
		List<EditorProperty> currentList = editorProps.getList();
		for ( String key : editorPropsMap.keySet() ) {
			boolean found = false;
			for (EditorProperty prop : currentList) {
				// An existing property with the same key is updated in place; otherwise a new one
				// is appended. This method therefore never adds a second property for a key
				// already present.
				if (key.equals(prop.getPropertyKey())) {
					prop.setValue(editorPropsMap.get(key));
					found = true;
					break;
				}
			}
			if (!found) {
				EditorProperty editorProp = new EditorProperty(key,
						editorPropsMap.get(key));
				editorProps.add(editorProp);
			}
		}
	}

	/**
	 * Updates the data type of CalculatedItem objects with time formats in
	 * all data sources of the report.
	 * 
	 * @param report
	 *            SASReport
	 */
	public static void 
		migrateTimeFormats(
				SASReport report )
	{
		DataSources dataSources = report.getDataSources();
	    List<DataSource> dataSourceList = dataSources.getDataSourceList();
	    for (DataSource dataSource : dataSourceList) {
	        BusinessItemFolder bizItemFolder = dataSource.getBusinessItemFolder();
	        if (bizItemFolder == null) {
	          continue;
	        }
	        List<BusinessItemFolderContentInterface> bizItemList = 
	        		bizItemFolder.getBusinessItemFolderContentList();
	        for (BusinessItemFolderContentInterface bizItem : bizItemList) {
	          if (!(bizItem instanceof CalculatedItem)) {
	            continue;
	          }
	          CalculatedItem calcItem = (CalculatedItem)bizItem;
	          migrateTimeFormat(calcItem);
	        }
	    }
	}

	/**
	 * Gives the report a displayDataSource property whose value is the
	 * dataSourceReference of the first ParentDataDefinition.
	 * 
	 * @param report representing the live report to clean up
	 */
	public static void 
		createDisplayDataSourceProperty( SASReport report )
	{
		String key = "displayDataSource";
		DataDefinitions dds = report.getDataDefinitions();
		if ( dds != null )
		{
			List<DataDefinition> ddList = dds.getDataDefinitionList();
			if ( ddList != null )
			{
				for ( DataDefinition dd : ddList )
				{
					if ( dd instanceof ParentDataDefinition )
					{
						Properties props = report.getProperties();
						if ( props == null ) {
							props = new Properties();
							report.setProperties( props );
						}
						// Only the first PDD in list order is used.
						props.putProperty( key, dd.getDataSourceReference() );
						// done
						break;
					}
				}
			}
		}
	}
	
	// sets the data type of a calculated item according to its time format
	protected static void 
		migrateTimeFormat( CalculatedItem calcItem )
	{
		String format = calcItem.getFormat();
		if (format != null) {
			// TIMEAMPM is tested first because it also starts with TIME and would otherwise be
			// typed double.
			if (format.startsWith("TIMEAMPM")) {
				calcItem.setDataType("datetime");
			} else if (format.startsWith("HHMM") || format.startsWith("MMSS")
					|| format.startsWith("HOUR") || format.startsWith("TIME")) {
				calcItem.setDataType("double");
			}
		}
	}

	/**
	 * Substitute relationalDataItems that have min/max aggregations with
	 * syntheticDataItems.
	 * 
	 * @param bizItems
	 *            BusinessItems quality for modification
	 */
	protected static void 
		changeBoundsDataItemsToSynthetic( 
			BusinessItems bizItems )
	{
		// Matches are collected first and replaced afterwards, so bizItemList is not changed while
		// it is iterated.
		List<RelationalDataItem> dataItemsToChange = new ArrayList<RelationalDataItem>();
		List<BusinessItemsContentInterface> bizItemList = bizItems
				.getBusinessItemsContentList();
		for (BusinessItemsContentInterface bizItem : bizItemList) {
			if (bizItem instanceof RelationalDataItem) {
				RelationalDataItem dataItem = (RelationalDataItem) bizItem;
				String aggregation = dataItem.getAggregation();
				if ( aggregation != null
						&& (aggregation.equals(PQIConversionHelper.AGG_MIN) || aggregation
								.equals(PQIConversionHelper.AGG_MAX)) ) 
				{
					dataItemsToChange.add( dataItem );
				}
			}
		}
		// substitute all the dataItemsToChange items in the bizItems object
		for (RelationalDataItem dataItem : dataItemsToChange) {
			bizItemList.remove(dataItem);
			// The replacement carries only the name and is appended to the end of the list.
			// References by name still resolve, but the other attributes of the relational item
			// are not kept.
			SyntheticDataItem syntheticDataItem = new SyntheticDataItem();
			syntheticDataItem.setName(dataItem.getName());
			bizItemList.add(syntheticDataItem);
		}
	}
	
	/**
	 * Returns a string that can be used to identify the specified
	 * section by its ParentDataDefinition object.
	 * 
	 * @param parentDataDef - the ParentDataDefinition in question
	 * @return String property name for the parent object
	 */
	protected static String 
		getSectionPropertyName( ParentDataDefinition parentDataDef )
	{
		// <rid>pdd_1</rid>
		String parentDataDefId = parentDataDef.getName();
		// <Property key="PDD_pdd_1" value="histogram" />	
		String retval = PQIConversionHelper.PARENT_DATA_DEFINITION_PREFIX + 
						parentDataDefId; 
		return retval;
	}
	
	/**
	@param report - the SASReport holding the section type properties
	@param bean - the query bean used to derive the type
	@param parentDataDef - the ParentDataDefinition in question
	@return EnumSectionType represents the type of section of the specified 
            ParentDataDefintion */
	protected static EnumSectionType
		getSectionType( SASReport report, 
				        QueryDynaBean bean,
				        ParentDataDefinition parentDataDef )
	{
		EnumSectionType retval = null;
		// The section type is cached in the report property PDD_<pdd name>. Once the property
		// exists it is read back instead of derived again, so every call for the same PDD sees the
		// same type.
		String propertyName = getSectionPropertyName( parentDataDef );
		
		// look for the property
		Property typeProperty = getSectionTypeProperty( report, propertyName );
		
		// did we find it?
		if ( typeProperty == null )
		{
			EnumSectionType type = EnumSectionType.getTypeFromQuery( bean );
			// for these types, look at the pluggable child DataDefinitions
			// to refine the section type
			if ( type == EnumSectionType.HEATMAP || type == EnumSectionType.UNKNOWN_REGRESSION
					|| type == EnumSectionType.RAW )
			{
				String resources = null;
				// collect the resources of the pluggable queries
				List<DataDefinition> childDDList = parentDataDef.getDataDefinitionList();
				for ( DataDefinition dd : childDDList )
				{
					if ( dd.getType().equals( "pluggable") )
					{
						PluggableQuery pluggable = dd.getPluggableQuery();
						if ( pluggable != null )
						{
							// The resources of all pluggable children are joined into one string.
							// The tests below only look for substrings in it, not at individual
							// queries.
							resources = resources + pluggable.getResource();
						}
					}
				}
				
				// examine the patterns we get back to derive the proper EnumSectionType
				if ( type == EnumSectionType.HEATMAP && resources != null && 
						resources.contains( "correlationregression" ) )
				{
					// A HEATMAP becomes HEATMAP_REGRESSION only when some pluggable resource
					// contains "correlationregression".
					retval = EnumSectionType.HEATMAP_REGRESSION;
				}
				else
				{
					retval = type;
				}
				
				// secondary test for regression query types -- 
				if ( ( type == EnumSectionType.UNKNOWN_REGRESSION ||
					 type == EnumSectionType.RAW ) 		&& 
					 resources != null  )
				{
					// For UNKNOWN_REGRESSION and RAW this overrides the choice above. "heatmap" is
					// tested before "rawdata", so a section with both is a heatmap regression, and
					// a section with neither throws.
					if ( resources.contains( "heatmap" ) )
					{
						retval = EnumSectionType.HEATMAP_REGRESSION;
					}
					else if ( resources.contains( "rawdata" ) )
					{
						retval = EnumSectionType.SCATTER_REGRESSION;
					}
					else
					{
						// we don't expect other queries here
						throw new UpdateException( "Unexpected regression query" );
					}
				}
			}
			else
			{
				retval = type;
			}
			// set it
			typeProperty = new Property( propertyName, retval.toString() );
			Properties reportProperties = report.getProperties();
			reportProperties.add( typeProperty );
		}
		else
		{
			// valueOf throws IllegalArgumentException if the stored value names no constant.
			retval = EnumSectionType.valueOf( typeProperty.getValue().toUpperCase() );
		}
		return retval;
	}

	/**
	 * Look for a Property with the specified key
	 * 
	 * @param report
	 *            SASReport
	 * @param propertyName
	 *            String to use as a (key/value)=(key/X)
	 * @return Property object or null if not found
	 */
	protected static Property getSectionTypeProperty(SASReport report,
			String propertyName) {
		Property retval = null;
		Properties reportProperties = report.getProperties();
		// The report must already have Properties; the list is read without a null check, as it is
		// when the new section type is added.
		for (Property p : reportProperties.getPropertyList()) {
			if (p.getPropertyKey().equals(propertyName)) {
				retval = p;
				break;
			}
		}
		return retval;
	}
	
	/**
	 * Save the DataDefinition that contains the raw data for a
	 * Scatter Regression.
	 * @param report - SASReport to operate on
	 * @param parentId - String parent element id
	 * @param birdId - String child element id
	 */
	protected static void
		saveRawBirdId( SASReport report, String parentId, String birdId )
	{
		String propertyName = PQIConversionHelper.SCATTER_QUERY_ID_PREFIX + parentId;
		// Each call adds a new property without looking for an existing one. getRawBirdId returns
		// the first property with the key.
		Property typeProperty = new Property( propertyName, birdId );
		Properties reportProperties = report.getProperties();
		reportProperties.add( typeProperty );
	}
	
	/**
	 * Return the raw birdId associated with the parentId of this
	 * Scatter Regression.
	 * @param report - SASReport to operate on
	 * @param parentId - parent object
	 * @return String child object
	 */
	protected static String 
		getRawBirdId( SASReport report, String parentId )
	{
		String retval = null;
		String propertyName = PQIConversionHelper.SCATTER_QUERY_ID_PREFIX + parentId;
		Properties reportProperties = report.getProperties();
		for (Property p : reportProperties.getPropertyList()) {
			if (p.getPropertyKey().equals(propertyName)) {
				retval = p.getValue();
				break;
			}
		}
		return retval;
	}

	/**
	 * Return the axisRefs associated with the parentId of this
	 * Relational query.
	 * @param report - SASReport to operate on
	 * @param parentId - parent object
	 * @return String list of axis references
	 */
	protected static String 
		getAxisRefs( SASReport report, String parentId )
	{
		String retval = null;
		// The property key is RELATIONAL_QUERY_AXIS_LIST_<parent id>. The result is null when the
		// property is absent.
		String propertyName = PQIConversionHelper.RELATIONAL_ID_PREFIX + parentId;
		Properties reportProperties = report.getProperties();
		for (Property p : reportProperties.getPropertyList()) {
			if (p.getPropertyKey().equals(propertyName)) {
				retval = p.getValue();
				break;
			}
		}
		return retval;
	}

	/**
	 * Return R11-formatted aggregation string.
	 * 
	 * @param vaAggregation
	 *            aggregation String in pluggable/SAS 7.4 format
	 * @return corresponding aggregation (may be null)
	 */
	protected static String 
		convertAggregation(String vaAggregation) 
	{
		String retval = null;
		// Names are matched case-sensitively, and an unknown name returns null.
		if (vaAggregation.equals("Avg")) {
			retval = "average";
		} else if (vaAggregation.equals("Count")) {
			retval = "count";
		} else if (vaAggregation.equals("Css")) {
			retval = "correctedSumOfSquares";
		} else if (vaAggregation.equals("CV")) {
			retval = "coefficientOfVariation";
		} else if (vaAggregation.equals("DistinctCount")) {
			retval = "countDistinct";
		} else if (vaAggregation.equals("Kurt")) {
			retval = "kurtosis";
		} else if (vaAggregation.equals("Max")) {
			retval = "max";
		} else if (vaAggregation.equals("Median")) {
			retval = "median";
		} else if (vaAggregation.equals("Min")) {
			retval = "min";
		} else if (vaAggregation.equals("Mode")) {
			retval = "mode";
		} else if (vaAggregation.equals("NMiss")) {
			retval = "countMissing";
		} else if (vaAggregation.equals("PValue")) {
			retval = "pValue";
		} else if (vaAggregation.equals("Q1")) {
			retval = "firstQuartile";
		} else if (vaAggregation.equals("Q3")) {
			retval = "thirdQuartile";
		} else if (vaAggregation.equals("Skew")) {
			retval = "skew";
		} else if (vaAggregation.equals("Std")) {
			retval = "standardDeviation";
		} else if (vaAggregation.equals("StdErr")) {
			retval = "standardErrorStatistic";
		} else if (vaAggregation.equals("Sum")) {
			retval = "sum";
		} else if (vaAggregation.equals("TStatistic")) {
			retval = "tStatistic";
		} else if (vaAggregation.equals("Uss")) {
			retval = "uncorrectedSumOfSquares";
		} else if (vaAggregation.equals("Variance")) {
			retval = "variance";
		}
		return retval;
	}

	/*
	 * <argument key="type" type="reference" value="BEST_FIT" />
	 */
	protected static String 
		convertRegressionType( String vaType )
	{
		String birdType = null;
		// Names are matched case-sensitively, and an unknown type returns null.
		if (vaType.equals("BEST_FIT")) {
			birdType = "best";
		} else if (vaType.equals("LINEAR")) {
			birdType = "linear";
		} else if (vaType.equals("QUADRATIC")) {
			birdType = "quadratic";
		} else if (vaType.equals("CUBIC")) {
			birdType = "cubic";
		} else if (vaType.equals("PSPLINE")) {
			birdType = "pSpline";
		}
		return birdType;
	}

	/**
	 * Looks for a matching bizItem in liveDataSource. Only objects of the
	 * same class are compared.
	 * 
	 * @param pluggableBBIC
	 *            first BizObject used in the comparison
	 * @param liveDataSource
	 *            object to look for an object that matches pluggableBBIC
	 * @return the bird id of the matching object found in liveDataSource or
	 *         null if a match was not found
	 */
	public static String 
		findMatchingLiveBizItem(
				BirdBizItemMerger pluggableBBIC,
				DataSource liveDataSource) 
	{
		String retval = null;
		BusinessItemFolder bizFolder = liveDataSource
				.getBusinessItemFolder();
		if (pluggableBBIC != null) {
			for (BusinessItemFolderContentInterface liveBizItem : bizFolder
					.getList()) {
				// Runtime classes must be exactly equal; a subclass instance never matches its
				// superclass. The first matching live item in folder order wins.
				if (pluggableBBIC.getItem().getClass()
						.equals(liveBizItem.getClass())) {
					// create a BBIC object from the liveBizItem
					BirdBizItemMerger liveBBIC = BirdBizItemMerger
							.createBBIC(liveBizItem);
					if (liveBBIC != null) {
						// see if the items match
						if (pluggableBBIC.matches(liveBBIC)) {
							retval = liveBBIC.getName();
							break;
						}
					}
				}
			}
		}
		return retval;
	}
}
