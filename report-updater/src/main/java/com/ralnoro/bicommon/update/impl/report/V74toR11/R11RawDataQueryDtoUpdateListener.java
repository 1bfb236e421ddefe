package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.Properties;
import com.ralnoro.bireport.models.Property;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.util.UsageVersion;

import java.util.List;
import java.util.Map;

/**
 * 
 *  Listener to update query DTO for Raw Data V74 -> R11 updates.
 *  When the 6.x query has multiple variables (BIRDS treats as multiple queries/dimensions),  
 *  we need to populate a property in report.properties indicating that the query corresponding
 *  to the given viz contained > 1 query/axis.
 */
class R11RawDataQueryDtoUpdateListener implements IReportQueryUpdateListener 
{
	private V74toR11ReportQueryUpdater updater;

	protected EnumGraphType myGraphType = null;
	
	public R11RawDataQueryDtoUpdateListener(V74toR11ReportQueryUpdater updater) { this.updater = updater; }
	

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
		// Extract the data definition lookup birdId
		QueryDynaBean birdQueryWrapperBean = containerStack.get(0);
		// The data definition lookup ID and birdNameMap are read from the first entry of the
		// container stack, so the stack must not be empty.
		String lookupBirdId = updater.getStringProperty(birdQueryWrapperBean, "dataDefinitionBirdId");
		ParentDataDefinition parentDataDef = PQIConversionHelper.getParentDataDefinition(report.getDataDefinitions().getDataDefinitionList(), lookupBirdId, null);
				
		// if we find the birdNameMap, that signifies this QueryDynaBean is the parent of a raw-data query (i.e. contains parameter info)..
		// note: some of these might not be parameterized, as in the case of an old 'combined' report.. in that case each 
		// sectionIndex contains its own parameters (birdNameMap is not null, but property methods (parameters, etc..) will return null objects/lists
		@SuppressWarnings("unchecked")
		Map<String, String> birdNameMap = (Map<String, String>) updater.getObjectProperty(birdQueryWrapperBean, "birdNameMap");
		
		// Retrieve the parameter list
		List<QueryDynaBean> paramList = updater.getBeanListProperty(bean, "parameters");
		// All three must be present. Otherwise nothing is written, and the report properties are
		// unchanged.
		if (parentDataDef != null && birdNameMap != null && paramList != null)
		{
			// we need to populate a property in the report properties with the 'axisIds' corresponding to the 'local parameters'
			// so, for instance, a raw-data viz that contains 1 'by-axis' will have its entry in this map contain 1 axisId ('..._AXIS_1' or somesuch)
			// and so further visualizations in the viz editor can 'know' that they can place one query-item besides the 1 by-item in the raw-data grid.. no more than this please
			
			// a raw-data query always has the same section/data defn for the entire visualization.. so take 1st position data def name (also section name must be the same)
			String parentName = parentDataDef.getName();
			
			PQIConversionHelper.getSectionType(report, bean, parentDataDef);

			// Parameter IDs are joined with commas in parameter order. For example, aliases
			// mapping to BI1 and BI2 give "BI1,BI2". An empty parameter list leaves the value
			// null.
			String birdIDList = null;
			for(QueryDynaBean param: paramList) {
			   QueryDynaBean var = (QueryDynaBean) updater.getBeanProperty(param, "variable");
			   String name = updater.getStringProperty(var, "alias");
			   String id = birdNameMap.get(name);
			   if(birdIDList == null){
				   birdIDList = id;
			   } else {
				   birdIDList = birdIDList + "," + id;
			   }
			}
			
			// The property is keyed by the parent data definition name. For example, "dd1" gives
			// "RELATIONAL_QUERY_AXIS_LIST_dd1".
			String propertyName = "RELATIONAL_QUERY_AXIS_LIST_" + parentName;
			Property relationalAxisIds = new Property(propertyName, birdIDList);
			
			Properties reportProperties = report.getProperties();
	        reportProperties.add(relationalAxisIds);		
			
		}
		
	}
}
