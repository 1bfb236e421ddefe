package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.Axes;
import com.ralnoro.bireport.models.data.live.Axis;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.RelationalQuery;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.data.live.query.SyntheticDataItem;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query conversion for Scatter Plot and Heatmap with regression reports.
 */
public class R11RegressionQueryDtoUpdateListener extends PQIReportConverter implements IReportQueryUpdateListener {

	private V74toR11ReportQueryUpdater updater  = null;
	
	private ReportLogger logger = new ReportLogger(this.getClass().getName());

	// These are the references in the VA Query to the DataItems involved
	// with the regression.
	private String regressionXRef = null;
	private String regressionYRef = null;

	// These are the references in the new report to the DataItems involved
	// with the regression.
	private String columnRef = null;
	private String rowRef = null;
  
	private String propertyRef    = null;
	private String valueRef       = null;

	private String reportRegressionType = null;

	private BirdIdGenerator birdIdGenerator = null;
	
	private EnumGraphType myGraphType;
	
	private GTMLProcessor gtmlProcessor = null;
	
	
	public R11RegressionQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) {

		this.updater = updater;
		
	}
	
	//--------------------------------------------------------------------------
	
	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		// When the source and shipping versions are equal, the report is left unchanged and no
		// transform is recorded in the version history.
		if(!sourceVersion.equals(shippingVersion)) {
			convertDataDefinitionToLive(bean, report, updater, containerStack);
			//add VersionHistoryReference
        	VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(),"", " convert scatter plot with regression report from PQI to live", "R11RegressionQueryDtoUpdateListener");
		}

	}


	@Override
	protected void doQuerySpecificConversion(
			SASReport report, 
			QueryDynaBean bean, 
			V74toR11ReportQueryUpdater updater, 
			List<QueryDynaBean> containerStack, 
			ParentDataDefinition parentDataDef, 
			DataDefinition primaryDataDef) {
    	
    	// All new names from this conversion ("bi" items and "dd" definitions) are drawn from this
    	// one generator, so each call advances the same index.
    	birdIdGenerator = new BirdIdGenerator(report);
    	EnumSectionType sectionType;
    	String secName;
    	
    	// Determine the PQI section type for the regression report.
    	// Scatter with Regression or Heatmap with Regression.
    	sectionType = PQIConversionHelper.getSectionType(report, bean, parentDataDef);
    	secName = parentDataDef.getName();
    	
    	// This must be assigned before either convert method runs, because updateVisualElements
    	// reads it.
    	gtmlProcessor = new GTMLProcessor(report.getVisualElements(), secName, sectionType);
    	
    	if(sectionType == EnumSectionType.SCATTER_REGRESSION) {
    		myGraphType = EnumGraphType.scatter;
    		convertScatterWithRegression(report, bean, parentDataDef, primaryDataDef);
    	} else if (sectionType == EnumSectionType.HEATMAP_REGRESSION) {
    		myGraphType =EnumGraphType.heatMap;
    		convertHeatmapWithRegression(report, bean, parentDataDef, primaryDataDef);
    	} else {
    		String msg = "Unknown regression type detected.";
    		logger.debug(MessageHolder.getLogPrefix() + msg);
    		MessageHolder.error(parentDataDef, msg);
    	}
    	
	}
	
	
	/**
	 * Convert a PQI heatmap with regression to a report.
	 * 
	 * @param report
	 * @param bean
	 * @param parentDataDef
	 * @param regressionDataDef
	 */
	protected void convertHeatmapWithRegression(
			SASReport report, QueryDynaBean bean, 
			ParentDataDefinition parentDataDef, 
			DataDefinition regressionDataDef) {
		
		commonRegressionConversionHelper(report, bean, parentDataDef, regressionDataDef);
		
	}
	
	
	/**
	 * Convert a PQI scatter plot with regression to a report.
	 * 
	 * @param report
	 * @param bean
	 * @param parentDataDef
	 * @param regressionDataDef
	 */
	protected void convertScatterWithRegression(
			SASReport report, QueryDynaBean bean, 
			ParentDataDefinition parentDataDef, 
			DataDefinition regressionDataDef) {
	
		// The common helper must run first, because it sets regressionXRef, regressionYRef,
		// columnRef and rowRef, and the removal loop and updateScatterRelationalQuery below read
		// them.
		commonRegressionConversionHelper(report, bean, parentDataDef, regressionDataDef);

		//Fix up the business items... remove regression xref and yref
		BusinessItems bizItems = parentDataDef.getBusinessItems();
		List<BusinessItemsContentInterface> bizItemList = bizItems.getBusinessItemsContentList();
		List<BusinessItemsContentInterface> itemsToRemove = new ArrayList<>();
		// Matches are collected and removed after the loop, since removing from the list while
		// iterating it with for-each would throw ConcurrentModificationException.
		for (BusinessItemsContentInterface bizItem : bizItemList) {
			if (bizItem instanceof RelationalDataItem) {
				RelationalDataItem relationalItem = (RelationalDataItem)bizItem;
				String id = relationalItem.getName();
				if (id.equals(regressionXRef) || id.equals(regressionYRef)) {
					itemsToRemove.add(bizItem);
				}
			}
		}
		bizItemList.removeAll(itemsToRemove);

		// This reuses the first relational data definition under the parent, or creates one at the
		// front of the list. columnRef and rowRef are then added to its first axis only if they
		// are absent.
		DataDefinition scatterRegularDataDef = getRegularDataDef(parentDataDef, report);
		updateScatterRelationalQuery(scatterRegularDataDef.getRelationalQuery(0));
		
		Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(parentDataDef);
		graph.setGraphType("scatter");
	}

	
	/**
	 * Figure out references to the x and y data items and
	 * finish up the conversion for those items common to 
	 * both heatmap with regression and scatter.
	 * 
	 * @param report
	 * @param bean
	 * @param parentDataDef
	 * @param regressionDataDef
	 */
	protected void commonRegressionConversionHelper(
			SASReport report, QueryDynaBean bean, 
			ParentDataDefinition parentDataDef, 
			DataDefinition regressionDataDef) {
		
		DataSource liveDataSource = PQIConversionHelper.getDataSourceWithId(report, parentDataDef.getDataSourceReference());
		Map<String, String> dataSourceMap = PQIConversionHelper.createReferenceMap(liveDataSource);
		
		//Find the references to the x and y dataitems.
		List<QueryDynaBean> pairsList = updater.getBeanListProperty(bean, "pairs");
		// Exactly one x/y pair is supported. An empty pairs list is rejected here too, despite the
		// message.
		if (pairsList.size() != 1) {
			throw new UpdateException("Mupltiple pairs found.");
		}
		QueryDynaBean pair = pairsList.get(0);
		String xName = getNameFromPair("x", pair);
		// Lookup order is the alias first, then the label with " (p)" appended, then the plain
		// label, and the first non-null hit wins. For a label "Sales" the keys tried are "Sales
		// (p)" and then "Sales". If all three miss, the base id stays null, no item can match it,
		// and the check after the loop throws.
		String columnBaseId = dataSourceMap.get(xName);
		if (columnBaseId == null) {
			String xLabel = getLabelFromPair("x", pair);
			columnBaseId = dataSourceMap.get(xLabel + " (p)");  // V74 PQI IDs have a "(p)" appended to them.
			if (columnBaseId == null) {
				columnBaseId = dataSourceMap.get(xLabel);
			}
		}
		
		String yName = getNameFromPair("y", pair);
		String rowBaseId = dataSourceMap.get(yName);
		if (rowBaseId == null) {
			String yLabel = getLabelFromPair("y", pair);
			rowBaseId = dataSourceMap.get(yLabel + " (p)");  // V74 PQI IDs have a "(p)" appended to them.
			if (rowBaseId == null) {
				rowBaseId = dataSourceMap.get(yLabel);
			}
		}
			
		// These old names are used later to drop the scatter business items and to find and
		// rewrite the axis references in the GTML. A name missing from birdNameMap yields null.
		regressionXRef = birdNameMap.get(xName);
		regressionYRef = birdNameMap.get(yName);
		columnRef = null;
		rowRef = null;
		
		//For each business item in the parent data definition, find the references to the
		//underlying columns which map to the x axis and y axis.
		BusinessItems bizItems = parentDataDef.getBusinessItems();
		List<BusinessItemsContentInterface> bizItemList = bizItems.getBusinessItemsContentList();
		for (BusinessItemsContentInterface bizItem : bizItemList) {
			if (bizItem instanceof RelationalDataItem) {
				RelationalDataItem relationalItem = (RelationalDataItem)bizItem;
				
				if (relationalItem.getAggregation() == null) {		
					// Only non-aggregated items are considered, and if several share a base the
					// last one wins. Because of the else-if, an item whose base matches both the x
					// and y columns is only taken as the column reference.
					if (columnBaseId != null && columnBaseId.equals(relationalItem.getBase())) {
						//Then this is potentially an x item
						columnRef = relationalItem.getName();
					} else if (rowBaseId != null && rowBaseId.equals(relationalItem.getBase())) {	
						//Then this is potentially a y item.
						rowRef = relationalItem.getName();
					}	
				}				
			}
		}
		
		if (rowRef == null || columnRef == null) {
			throw new UpdateException("Unable to resolve one or more axis reference(s).");
		}
		
		//Now that various references have been retrieved, the old regression query can be replaced.

		//Build the new regression query for the regression report.
		//Step 1 - create the synthetic items for the core plot context.
		
		propertyRef    = "bi" + birdIdGenerator.getNextUniqueNameIndex();
		valueRef       = "bi" + birdIdGenerator.getNextUniqueNameIndex();

		SyntheticDataItem syntheticDataItem;

		// The analysis argument group refers to these two synthetic items by propertyRef and
		// valueRef, so the names must match.
		syntheticDataItem = new SyntheticDataItem();
		syntheticDataItem.setName(propertyRef);
		bizItemList.add(syntheticDataItem);

		syntheticDataItem = new SyntheticDataItem();
		syntheticDataItem.setName(valueRef);
		bizItemList.add(syntheticDataItem);

		//Insert regression request.
		BirdProceduralQuery regressionProcQuery = new BirdProceduralQuery("regression");
		// This must run after the property, value, column and row refs are set, because the
		// arguments are built from them. It also sets reportRegressionType, which
		// createEditorPropertiesMap requires.
		BirdArguments arguments = buildRegressionQueryArguments(bean, parentDataDef);
		regressionProcQuery.setArguments(arguments);

		ProceduralQuery procQuery = regressionProcQuery.generate();
		regressionDataDef.setProceduralQuery(procQuery);
		// The regression data definition now carries a procedural query, and its business items
		// are cleared.
		regressionDataDef.setBusinessItems(null);

		//Remove pluggable query.
		removePluggableQuery(parentDataDef);
		
		//Replace the x and y references in the visual elements.
		updateVisualElements();
		
		//Update dataDefinition resultDefinitions.
		updateResultDefinitions(regressionDataDef.getResultDefinitions());
		
	}

	
	/**
	 * Given a parent data definition, return the dataDef which is going to be the live
	 * relational query for the scatter plot, creating it if none exists.
	 * 
	 * @param parentDataDef
	 * @param report
	 * @return the relational data definition.
	 */
	DataDefinition getRegularDataDef(ParentDataDefinition parentDataDef, SASReport report) {
		DataDefinition retval = null;
		boolean found = false;

		List<DataDefinition> ddList = parentDataDef.getDataDefinitionList();
		for (DataDefinition dd : ddList) {
			if (dd.getType().equals("relational")) {
				found = true;
				retval = dd;
				break;
			}
		}
		
		if (!found) {
			// The new definition and its result id are both inserted at index 0, so each sits at
			// the front of its list.
			retval = new DataDefinition();
			retval.setDataSourceReference(parentDataDef.getDataSourceReference());
			retval.setName("dd" + birdIdGenerator.getNextUniqueNameIndex());
			retval.setType("relational");

			// Insert as the first data definition.
			ddList.add(0, retval);

			RelationalQuery relationalQuery = createSkeletonScatterRelationalQuery(report, parentDataDef.getName());
			
			// Create a result definition.
			ResultDefinitions resultDefinitions = new ResultDefinitions();
			ResultDefinition resultDef = new ResultDefinition();
			String resultId = PQIConversionHelper.getRawBirdId(report, parentDataDef.getName());
			resultDef.setName(resultId);
			resultDef.setPurpose("primary");
			resultDefinitions.add(resultDef);
			
			//Add this resultDef to the list for later use.
			dataDefResultDefinitionsList.add(0, resultId);

			retval.add(relationalQuery);
			retval.setResultDefinitions(resultDefinitions);
		}
		
		return retval;
	}
	
	
	/**
	 * Create a bare bones relational query.  This query will have the axis
	 * element and the businessItem_ref elements for the axis references
	 * of the containing dataDef.
	 * 
	 * @param report
	 * @param parentId  The reference id for the containing dataDef
	 * @return          A bare bones relational query.
	 */
	RelationalQuery createSkeletonScatterRelationalQuery(
			SASReport report, 
			String parentId) {
		
		RelationalQuery retval = new RelationalQuery();
		retval.setDetail(true);

		Axes relationalAxes = new Axes();
		retval.setAxes(relationalAxes);

		Axis axis = new Axis();
		relationalAxes.add(axis);

		// The refs come back comma separated; for example, "bi3,bi4" gives two business items.
		// Pieces are not trimmed, and a null result leaves the axis empty.
		String idsToAdd = PQIConversionHelper.getAxisRefs(report, parentId);
		if (idsToAdd != null) {
			String[] ids = idsToAdd.split(",");
			for (String id : ids) {
				BusinessItem item = new BusinessItem();
				item.setReference(id);
				axis.add(item);
			}
		}
		
		return retval;
	}
	
	
	/**
	 * Ensure the passed relational query has a businessItem
	 * for each the columnRef and the rowRef data items.
	 * 
	 * @param relationalQuery  Relational query to update.
	 */
	void updateScatterRelationalQuery(RelationalQuery relationalQuery) {
		// Only the first axis of the relational query is updated.
		Axis axis = relationalQuery.getAxis(0);
		if (axis != null) {
			boolean foundColumn = false;
			boolean foundRow = false;
			List<BusinessItem> bizItems = axis.getBusinessItemList();
			// The scan stops once both refs are seen. Missing ones are appended to the end of the
			// axis, and if columnRef equals rowRef, one entry satisfies both.
			for (BusinessItem b : bizItems) {
				String refId = b.getReference();
				if (refId.equals(columnRef)) {
					foundColumn = true;
				}
				if (refId.equals(rowRef)) {
					foundRow = true;
				}
				if (foundRow && foundColumn) {
					break;
				}
			}
			BusinessItem item = null;
			if (!foundColumn) {
				item = new BusinessItem();
				item.setReference(columnRef);
				axis.add(item);
			}
			if (!foundRow) {
				item = new BusinessItem();
				item.setReference(rowRef);
				axis.add(item);
			}
		} else {
			throw new UpdateException("Expected entry for relational query axis");
		}
	}
	
	
	/**
	 * Create a data definition which can be used for rendering the regular
	 * (non regression) heatmap.
	 * 
	 * @param parentDataDef
	 * @param relationalQuery  Query to use in the data definition
	 * 
	 * @return  New data definition for regular heatmap.
	 */
	DataDefinition buildRegularDataDef(ParentDataDefinition parentDataDef, RelationalQuery relationalQuery) {
		DataDefinition retval = new DataDefinition();
		retval.setDataSourceReference(parentDataDef.getDataSourceReference());
		retval.setType("relational");
		retval.add(relationalQuery);		
		return retval;
	}
	
	
	/**
	 * Delete the pluggable queries associated with 
	 * the passed parentDataDef.
	 * 
	 * @param parentDataDef
	 */
	private void removePluggableQuery(ParentDataDefinition parentDataDef) {		
		List<DataDefinition> dds = parentDataDef.getDataDefinitionList();
		// Remove all of the pluggable query definitions.
		for (DataDefinition dd : dds) {
			// This clears the pluggable query on every data definition under the parent, not only
			// on the regression one.
			dd.setPluggableQuery(null);
		}
	}
	
	
	/**
	 * Update the result definitions of the passed dataDef.
	 * 
	 * @param resultDefinitions
	 */
	private void updateResultDefinitions(ResultDefinitions resultDefinitions) {
		ResultDefinition resultDef = null;
		
		// At least two result definitions must exist: the first becomes primary and the second
		// becomes analysis.
		resultDef = resultDefinitions.get(0);
		resultDef.setPurpose("primary");
		
		resultDef = resultDefinitions.get(1);
		resultDef.setPurpose("analysis");
	}
	
	/**
	 * Grab the "alias" property of the "variable" item of the 
	 * passed axisName item in the XYpair QueryDynaBean.  This
	 * should be a variable.
	 * 
	 * @param axisName
	 * @param XYpair
	 * @return property value.
	 */
	private String getNameFromPair(String axisName, QueryDynaBean XYpair)	{
		  QueryDynaBean arg = (QueryDynaBean)updater.getBeanProperty (XYpair, axisName);
		  QueryDynaBean var = (QueryDynaBean)updater.getBeanProperty (arg, "variable");
		  String retval = updater.getStringProperty (var, "alias");		  
		  return retval;
	}
	
	
	/**
	 * Grab the "label" property of the "variable" item of the 
	 * passed axisName item in the XYpair QueryDynaBean.  This
	 * should be a variable.
	 * 
	 * @param axisName
	 * @param XYpair
	 * @return property value.
	 */
	private String getLabelFromPair(String axisName, QueryDynaBean XYpair)	{
		QueryDynaBean arg = (QueryDynaBean)updater.getBeanProperty (XYpair, axisName);
		QueryDynaBean var = (QueryDynaBean)updater.getBeanProperty (arg, "variable");
		String retval = updater.getStringProperty (var, "label");		  
		return retval;
	}
	
	
	/**
 * Build the request arguments for the regression invocation.
 * 
 * @param bean
 * @param parentDataDef
 * @return arguments.
 */

	private BirdArguments buildRegressionQueryArguments(QueryDynaBean bean, ParentDataDefinition parentDataDef)
	{
		// The arguments element.
		BirdArguments retval = new BirdArguments(parentDataDef);

		// Single argument refs.
		BirdSingleArgument refArg;

	    //============================================================
	    // The analysis argument group
	    //============================================================
        // this will be <arguments><argument-group role="analysis">
	    BirdArgumentGroup argGroup = new BirdArgumentGroup(parentDataDef, "analysis");
	      // contains the property and value references.
        // ------------------------------------------------------------
		refArg = BirdSingleArgument.createRefArgument(propertyRef, "property");
			argGroup.addArgument(refArg);

		// ------------------------------------------------------------
	    refArg = BirdSingleArgument.createRefArgument(valueRef, "value");
	    	argGroup.addArgument(refArg);

	    retval.addArgument(argGroup);
	    
	    //========================================================================
	    // The column argument group.
	    // <argument-group role="column"> with the column reference.
	    // ------------------------------------------------------------
    	argGroup = new BirdArgumentGroup(parentDataDef, "column");
			
		BirdSingleArgument columnRefArg = BirdSingleArgument.createRefArgument(columnRef, "inputVariable");
		
		argGroup.addArgument(columnRefArg);
		
		retval.addArgument(argGroup);	
		
		
		//========================================================================
	    // The row argument group.
	    // <argument-group role="row"> with the row reference.
	    // ------------------------------------------------------------
    	argGroup = new BirdArgumentGroup(parentDataDef, "row");
			
		BirdSingleArgument rowRefArg = BirdSingleArgument.createRefArgument(rowRef, "inputVariable");
		
		argGroup.addArgument(rowRefArg);
		
		retval.addArgument(argGroup);	
		
        // get the regression type from the bean
        String vaRegressionType = updater.getStringProperty(bean, "type");
        // The converted type feeds both the "polynomial" argument below and the "fitline" editor
        // property.
        reportRegressionType = PQIConversionHelper.convertRegressionType(vaRegressionType);

        // populate the polynomial argument:
        retval.addArgument(BirdSingleArgument.createStringArgument(reportRegressionType, "polynomial"));
	    
	    return retval;
	
	}
	
	
	/**
	 * Replace the content in the visual elements which
	 * appears to be used for the y and x axes titles.  This
	 * is the actual X and Y DataItem Row reference.
	 */
	private void updateVisualElements() {
		//XRef
		List<String> matchList = gtmlProcessor.findMatches(regressionXRef);
		// The old x reference must occur exactly once in the GTML. Both zero and several matches
		// throw, and nothing is replaced in either case.
		if (matchList.size() != 1) {
			throw new UpdateException("Found unexpected x references in gtml");
		} else {
			gtmlProcessor.replaceContent(regressionXRef, columnRef);  //GTML contained x DataItem Row references.
		}
		
		//YRef
		matchList = gtmlProcessor.findMatches(regressionYRef);
		if (matchList.size() != 1) {
			throw new UpdateException("Found unexpected y references in gtml");
		} else {
			gtmlProcessor.replaceContent(regressionYRef, rowRef);  //GTML contained y DataItem Row references.
		}	
	}
	
	
	@Override
	protected Map<String, String> createEditorPropertiesMap(ParentDataDefinition parentDataDef,
			GTMLProcessor gtmlProcessor) {
		
		// Insertion order is kept, so "fitline" comes before "fitlineTransparency".
		Map<String, String> retval = new LinkedHashMap<String, String>();
		
		//regression type (linear/poly)
		if (reportRegressionType == null) {
			// reportRegressionType is set only while the regression arguments are built, so
			// calling this earlier throws.
			throw new UpdateException("Regression type not set.");
		}
		retval.put("fitline", reportRegressionType);
		
		//transparency  Default to zero (i.e., no transparency).
		retval.put("fitlineTransparency", Integer.toString(0));
		
		return retval;
	}

	
	@Override
	protected String getVisualType() {
		return null;  //Should never get called for a regression report.
	}
	

	@Override
	protected EnumGraphType getGraphType() {
		// This is set only in doQuerySpecificConversion and stays null before that.
		return myGraphType;
	}

}
