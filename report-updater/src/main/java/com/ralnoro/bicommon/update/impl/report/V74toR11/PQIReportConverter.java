package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.graph.Graph;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This abstract class implements what is common for all converters, and
 * leaves methods for converters to implement in a report-specific way
 * within the classes that extend it.
 * 
 */
public abstract class PQIReportConverter
{
	protected QueryDynaBean birdQueryWrapperBean;
	protected Map<String, String> birdNameMap;
	protected List<String> dataDefResultDefinitionsList;
	protected String boxTickValueFitPolicy = null;
	protected boolean boxShowGridLines = true;
	protected String boxShowAverages = null;
	protected String boxOrientation = null;
	protected String boxMeasureLayout = null;

	private ReportLogger logger = new ReportLogger(this.getClass().getName());
	
	/**
	 * ctor
	 */
	public PQIReportConverter()
	{
		super();
	} 
	
	/**
	 * Use the birdQueryWrapperBean to get the birdNameMap, a map containing 
	 * the names of dataItems referenced by elements in the cdata block of
	 * a .rgf file. Each dataItem is identified by bird-id.
	 * Sometimes used by a subclass that is doing a report-specific conversion.
	 * 
	 * @param birdQueryWrapperBean
	 *            The bean wrapping the birdqueryoutputbriefdto.
	 * @param updater
	 *            The main updater.
	 */
	public void seedBirdNameMap(
		QueryDynaBean birdQueryWrapperBean,
		V74toR11ReportQueryUpdater updater)
	{
		// The cast is unchecked. A non-Map value throws ClassCastException, which the Throwable
		// handler in convertDataDefinitionToLive catches.
		Object obj = updater.getObjectProperty(birdQueryWrapperBean,
			"birdNameMap");
		this.birdNameMap = (Map<String, String>) obj;
	}

	/**
	 * This method is used by 'convertDataDefinitionToLive' to allow 
	 * a subclass to perform report-specific steps.
	 */
	protected abstract void doQuerySpecificConversion(
		SASReport report,
		QueryDynaBean birdQueryWrapperBean,
		V74toR11ReportQueryUpdater updater,
		List<QueryDynaBean> nearestAncestorQueryWrappers,
		ParentDataDefinition parentDataDefinition,
		DataDefinition dataDefinition
	);
	
	/**
	 * Converts a PDI DataDefinitions to a live DataDefinitions, and puts this new live 
	 * DataDefinition in a containing ParentDataDef. After all possible updating of the 
	 * live DataDefinition is done by the subclass, a Graph block containing some meta blocks 
	 * is placed in the ParentDataDef.
	 *
	 * @param birdQueryWrapperBean
	 *            The bean wrapping the birdqueryoutputbriefdto.
	 * @param sasReport
	 *            The report object being modified.
	 * @param updater
	 *            The main updater.
	 * @param nearestAncestorQueryWrappers
	 *            The wrappers of the containers that immediately wrap
	 *            birdQueryWrapperBean.
	 */
	public void convertDataDefinitionToLive(
		QueryDynaBean birdQueryWrapperBean,
		SASReport sasReport,
		V74toR11ReportQueryUpdater updater,
		List<QueryDynaBean> nearestAncestorQueryWrappers)
	{
		// Declared outside the try so the catch blocks can attach their message to it. It is still
		// null if the failure comes before the lookup.
		ParentDataDefinition parentDataDefinition = null;
		try
		{
			// Only the nearest wrapper supplies the ids. An empty list throws here, and the
			// Throwable handler catches it.
			QueryDynaBean pvqibvo = nearestAncestorQueryWrappers.get(0);
			seedBirdNameMap(pvqibvo, updater);
			String dataDefinitionBirdId =
				updater.getStringProperty(pvqibvo, "dataDefinitionBirdId");
			String pluggableDataSourceBirdId =
				updater.getStringProperty(pvqibvo, "dataSourceBirdId");
	
			// Get the ParentDataDefinition object that:
			// a) wraps the old dataDefintion and 
			// b) points to a dataSource.
			parentDataDefinition =
				PQIConversionHelper.getParentDataDefinition(sasReport
					.getDataDefinitions().getDataDefinitionList(),
					dataDefinitionBirdId, null);
	
			// A missing parent is only logged at debug level. Nothing is recorded through
			// MessageHolder, unlike the data-source failures below.
			if (parentDataDefinition == null)
			{
				String message =
					"unable to find ParentDataDefinition for DataDefinition or ResultDefinition with bird id \"" +
					dataDefinitionBirdId + "\". Ignoring this cdata block.";
				logger.debug(MessageHolder.getLogPrefix() + message);
				return;
			}
			
			// Map from live data source bird ids to the bird ids of the
			// pluggable data sources they replaced.
			Map<String, String> pluggableToLiveMap =
				updater.getLiveToPluggableMap();

			// No pluggable data source id on the wrapper bean: derive it
			// from the parentDataDefinition.
			if (pluggableDataSourceBirdId == null)
			{
				pluggableDataSourceBirdId = parentDataDefinition
					.getDataSourceReference();
					
				DataSource ds = PQIConversionHelper.getDataSourceWithId(
					sasReport, pluggableDataSourceBirdId);
					
				if (ds == null)
				{
					String message =
						"unable to find ParentDataDefinition with bird id \""
							+ pluggableDataSourceBirdId + "\".";
					logger.debug(MessageHolder.getLogPrefix() + message);
					MessageHolder.fail(parentDataDefinition, message);
					pluggableDataSourceBirdId = null;
					return;
				}
				
				if (!ds.getType().equals("pluggable"))
				{
					// maybe this is already a live data source and we're dealing
					// with a report that was run a second time through the updater.
					// Check to see if it's in our map of live to pluggable ids.
					String pdsid = pluggableToLiveMap.get(pluggableDataSourceBirdId);
					if (pdsid == null)
					{
						String message =
							"ParentDataDefinition with bird id \""
								+ pluggableDataSourceBirdId + "\" is not pluggable.";
						logger.debug(MessageHolder.getLogPrefix() + message);
						MessageHolder.fail(parentDataDefinition, message);
						pluggableDataSourceBirdId = null;
						return;
					}
					// On a second pass the parent already points at a live source. This recovers
					// the original pluggable id from the map.
					pluggableDataSourceBirdId = pdsid;
				}
			}
			
			// Which section is the graph in?
			EnumSectionType sectionType = 
				PQIConversionHelper.getSectionType(sasReport,
					birdQueryWrapperBean, parentDataDefinition);
			
			// Collect the pluggable queries of the parentDataDefinition.
			List<PluggableQuery> pluggableQueriesList =
				new ArrayList<PluggableQuery>();
			// Collected now because setPluggableQuery(null) later clears them from the parent. The
			// list is still needed to remove them from the report parts.
			PQIConversionHelper.getPluggableQueries(parentDataDefinition,
				pluggableQueriesList);
			
			// We need to remove DataDefinitions from the pluggable queries
			// before we make this parent data ref point at a live data
			// source.
			PQIConversionHelper.moveDataFromPluggableDDsToParentDD(parentDataDefinition);
				
			// Change the data source reference in the parent ParentDataDef to point to a valid 
			// live data source.
			PQIConversionHelper.pointParentDataDefAtLiveDataSource(sasReport, parentDataDefinition, pluggableDataSourceBirdId);
			
			// Add an entry to the pluggableToLiveMap to point at our newly named
			// live data source.
			pluggableToLiveMap.put(parentDataDefinition
				.getDataSourceReference(), pluggableDataSourceBirdId);
	
			// Merge data sources and get a map of their bird ids.
			Map<String, String> dsIdMap =
				PQIConversionHelper.mergeDataSources(sasReport,
					pluggableDataSourceBirdId);
			
			// Insert predefined data items in the data source, and update the 
			// parentDataDefinition's result definitions.
			PQIConversionHelper.movePredefinedDataItemsToDataSource(sasReport,
				parentDataDefinition, dsIdMap);
	
			// If some data sources owned by multiple result definitions were merged,
			// update each result definition to reference the new merged DS. 
			parentDataDefinition =
				PQIConversionHelper.replaceBirdIdsWithLive(
					parentDataDefinition, dsIdMap);
	
			// need to set the right obj.
			parentDataDefinition.setDataSourceObject(
				PQIConversionHelper.getDataSourceWithId(
					sasReport, parentDataDefinition.getDataSourceReference()));
			
			parentDataDefinition
				.setChildQueryRelationshipType("independent"); 
	
			// Now that the ParentDataDefinition points to a live data source,
			// stick a live data definition into it and return that 
			// DataDefinition.
			DataDefinition dataDefinition =
				PQIConversionHelper.createContainedDataDefinitionInParent(
					parentDataDefinition, dataDefinitionBirdId, sectionType);
			

			// Set before the subclass hook, which may read or replace it. The merge into the graph
			// below uses whatever the field holds after the hook.
			dataDefResultDefinitionsList = createResultDefinitionsList(dataDefinition);
			
			// Do any conversions specific to the query wrapped by this set of cdata
			doQuerySpecificConversion(
				sasReport,
				birdQueryWrapperBean,
				updater,
				nearestAncestorQueryWrappers,
				parentDataDefinition,
				dataDefinition);

			// Remove the pluggableQueries from the report parts.
			PQIConversionHelper.removePluggableQueriesFromReportParts(
				sasReport, pluggableQueriesList);
			
			// Safe to clear only after the removal above, which uses the list collected earlier.
			parentDataDefinition.setPluggableQuery(null);

			PQIConversionHelper.createPredefinedItemsIfNecessary(sasReport, parentDataDefinition.getDataSourceObject());
			
			// Find the graph that belongs to the current parentDataDefinition.
			Graph graph = PQIConversionHelper.findGraphForParentDataDefinition(parentDataDefinition);
			// And pull off any primary data stuff
			graph.setPrimaryData(null);
			// A null graph throws here, and the Throwable handler catches it. No meta block or
			// type is written then.
			graph.setPrimaryDataObject(null);
			
	
			// Use the GTMLProcessor to add all of the required metadata to the 
			// graph.
			GTMLProcessor gtmlProcessor = new GTMLProcessor(graph, sectionType);

			// The meta block is added before the graph type and editor properties are set.
			gtmlProcessor.addMetaBlockToGraph(); 
			
			graph.setGraphType(getGraphType().toString()); 

			Map<String, String> editorPropertiesMap =
				createEditorPropertiesMap(parentDataDefinition, gtmlProcessor);
			
			// A null or empty map leaves any existing editorProperties block untouched.
			if (editorPropertiesMap != null && !editorPropertiesMap.isEmpty())
			{
				// create or replace an editorProperties block in the parent data definition
				PQIConversionHelper.addEditorPropsToGraph(parentDataDefinition, editorPropertiesMap);
			}

			// Add the data definition's result definitions to the graph's
			// result definitions list.
			if (dataDefResultDefinitionsList != null && !dataDefResultDefinitionsList.isEmpty())
			{
				List<String> graphResultDefinitions = graph.getResultDefinitionList();
				
				if (graphResultDefinitions == null)
				{
					graphResultDefinitions = new ArrayList<String>();
					graph.setResultDefinitionList(graphResultDefinitions);
				}
	
				// Keeps the graph's existing order, appends new names and skips ones already
				// present. For example, [A, B] merged with [B, C] gives [A, B, C].
				for (String resultDefinition : dataDefResultDefinitionsList)
				{
					if (!graphResultDefinitions.contains(resultDefinition))
					{
						graphResultDefinitions.add(resultDefinition);
					}
				}
			}
		}
		catch (UpdateException ue)
		{
			// Failures are logged and recorded against the parent but not rethrown, so the caller
			// carries on with the next block.
			String message = "Unexpected exception thrown: " + ue.getMessage();
			logger.debug(MessageHolder.getLogPrefix() + message);
			MessageHolder.error(parentDataDefinition, message);
		}
		catch (Throwable t)
		{
			String message = "Unexpected " + t.getClass().toString() + 
				" thrown. Message = " + t.getMessage();
			logger.debug(MessageHolder.getLogPrefix() + message);
			MessageHolder.error(parentDataDefinition, message);
		}
	}
	
	/**
	 * Reports may limit the # of rows loaded into memory.
	 */
	protected long getMaxRows()
	{
		return 0;
	}

	/**
	 * Reports may declare a purpose for the purpose of row restrictions.
	 */
	protected String getMaxPurpose()
	{
		return "TESTING123";
	}

	/**
	 * Sub-classes implement this method to supply the entries to be added
	 * to the graph's editorProperties block. 0, 1, or many entries are
	 * possible here.
	 * 
	 * @return A map of name/value pairs to be added to the graph editorProperties block. Should be literal values in name, value form
	 * without escape characters.
	 */
	protected abstract Map<String, String> createEditorPropertiesMap(ParentDataDefinition parentDataDefinition, GTMLProcessor processor);

	protected abstract EnumGraphType getGraphType();
	
	protected abstract String getVisualType();
	
	/**
	 * By default, only return the basic visual type.
	 * 
	 * @return
	 */
	protected Map<String, String> defaultEditorPropertiesMap()
	{
		// Insertion order is kept, so entries reach the editor block in the order subclasses add
		// them.
		Map<String, String> m = new LinkedHashMap<String, String>();
		String visualType = getVisualType();
		if (visualType != null)
		{
			m.put("visualType", getVisualType());
		}
		return m;
	}


	/**
	 * Returns result definition names in list order. The list is empty when the data definition
	 * has no ResultDefinitions block.
	 */
	private List<String> createResultDefinitionsList(DataDefinition dataDefinition) 
	{
		List<String> resultDefinitionNames = new ArrayList<String>();
		ResultDefinitions rds = dataDefinition.getResultDefinitions();
		
		if (rds != null)
		{
			List<ResultDefinition> rdList =
				rds.getResultDefinitionList();
			Iterator<ResultDefinition> iter = rdList.iterator();
	
			while (iter.hasNext())
			{
				ResultDefinition resultDefinition = iter.next();
				resultDefinitionNames.add(resultDefinition.getName());
			}
		}
		return resultDefinitionNames;
	}
}
