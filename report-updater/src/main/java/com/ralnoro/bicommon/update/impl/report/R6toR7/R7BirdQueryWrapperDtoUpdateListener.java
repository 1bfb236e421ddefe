/*
 * Converts a BirdQueryWrapperDto bean and its nested queryDto. Each constructor fills only one of
 * the two updater fields, and update picks a branch from that and from whether the versions
 * differ. With the cross-version updater it records the version change, rewrites the queryDto,
 * rebuilds birdNameMap from the visible column infos and then drops the R6-only properties; with
 * the same-version updater it only swaps the table identifier. A listener whose matching updater
 * is null does nothing.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.R7toR7.R7toR7ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class R7BirdQueryWrapperDtoUpdateListener implements IReportQueryUpdateListener {
	
	public static final String BIRDNAMEMAP_NAME = "birdNameMap";
	private static final String OLD_FILTER_FIELD_NAME = "filter";
	private static final String NEW_LOCAL_FILTERS_FIELD_NAME = "localFilters";
	private static final String QUERYDTO_PROPERTY_NAME = "queryDto";
	private R6toR7ReportQueryUpdater updater;
	private R7toR7ReportQueryUpdater updaterSameVersion;

	public R7BirdQueryWrapperDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}
	
	public R7BirdQueryWrapperDtoUpdateListener(R7toR7ReportQueryUpdater updater) {
		this.updaterSameVersion = updater;
	}
	
	/**
	 * Only a non-zero conversionType swaps the table; a history entry is written only when both
	 * the stored and the new names are non-null and differ, but the identifier is set to
	 * newTableName in every non-zero case, even when that is null.
	 */
	public void updateSameVersion(SASReport report, UsageVersion sourceVersion, UsageVersion shippingVersion, 
			int conversionType, QueryDynaBean bean,	String oldTableName, String newTableName) {
		
		if(0 != conversionType)
		{
			String prevTableName = updaterSameVersion.getStringProperty(bean, "fullTableIdentifier");
			if (prevTableName != null && newTableName != null && !prevTableName.equals(newTableName)) {
				VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "was [fullTableIdentifier: " + oldTableName + ", stored as " + prevTableName + "] ", "now [fulTableIdentifier: " + newTableName + "] ", "R7BirdQueryWrapperDtoUpdateListener");
			}
			updaterSameVersion.setStringProperty(bean, "fullTableIdentifier", newTableName);
		}
	}
	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack,
			QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		
		// The updater null check keeps a listener built for same-version updates out of this
		// branch even when the versions differ; such a listener falls through to the else branch.
		if(!sourceVersion.equals(shippingVersion) && updater != null)
		{
			String prevVer = updater.getStringProperty(bean, "versionNumber");
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "was [versionNumber: " + prevVer + "] ", "now [versionNumber: 7.1] ", "R7BirdQueryWrapperDtoUpdateListener");
			updater.setStringProperty(bean, "versionNumber", "7.1");
			
			// Unlike the same-version path, the table swap here writes no history entry.
			if (0 != conversionType) {
				updater.setStringProperty(bean, "fullTableIdentifier", newTableName);
			}
			
			updateQueryDto(bean, sourceVersion, shippingVersion);
			updateBirdNameMap(bean);
	  		
	  		// remove R6 properties from the BirdQueryWrapperDto
			bean.remove("regressionRequestDto");
			bean.remove("tableLabel");
			bean.remove("geoColumnName");
			bean.remove("mapType");
			bean.remove("mapNameResponseColName");
			bean.remove("idResponseColName");
			bean.remove("versionNumber");
			bean.remove("latticed");
			bean.remove("forScatterPlot");
			bean.remove("paramPairToIdDtos"); 
			bean.remove("mapColumnIdToLabel"); 
			bean.remove("showOutliers");
		
		}
		else if(updaterSameVersion != null){
			updateSameVersion(report, sourceVersion, shippingVersion, conversionType, bean, oldTableName, newTableName);
		}
	}
	
	private void updateQueryDto(QueryDynaBean bean, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		// The bean must hold a queryDto: it is dereferenced below without a null check.
		QueryDynaBean queryDto =  (QueryDynaBean) updater.getBeanProperty(bean, QUERYDTO_PROPERTY_NAME);
		// When called from update the versions always differ, so on that path the version is
		// always set to 7.1.
		if(!sourceVersion.equals(shippingVersion)) {
			updater.setStringProperty(queryDto, "version", "7.1");
		}
		// update the queryDto type
		String orgType = queryDto.getTypeName();
		String orgClass = UpdateHelper.extractClass(orgType);
		// Only the class part from extractClass is kept, and it moves into the
		// com.ralnoro.va.data.dto.query package.
		queryDto.setFinalTypeName("com.ralnoro.va.data.dto.query." + orgClass); 

		// The single R6 filter becomes a one-element localFilters list; with no old filter,
		// localFilters is not set at all, while the old field is removed either way.
		QueryDynaBean oldFilter = (QueryDynaBean) updater.getBeanProperty(queryDto, OLD_FILTER_FIELD_NAME);
		queryDto.remove(OLD_FILTER_FIELD_NAME);
		List<VaeDynaBean> localFilters = new ArrayList<>();
		if(oldFilter != null) {
			localFilters.add(oldFilter);
			updater.setBeanListProperty(queryDto, NEW_LOCAL_FILTERS_FIELD_NAME, localFilters);
		}
		
		// drop the R6 map properties from the queryDto
		queryDto.remove("binnedNameToOriginalNameMap");
		queryDto.remove("columnNameToExtraMap");
	}
	
	private void updateBirdNameMap (QueryDynaBean bean) {
		 // The map is updated in place and then stored back; both it and the column info list must
		 // be non-null, since they are used without checks.
		 Map<String,String> birdNameMap =  (Map<String, String>) updater.getObjectProperty(bean, BIRDNAMEMAP_NAME);
		 List<QueryDynaBean> birdVisibleColumnInfos = updater.getBeanListProperty(bean, "visibleColumnInfoList");
		 for (QueryDynaBean birdVisibleColumnInfo: birdVisibleColumnInfos) {
			 		String columnInfoName = updater.getStringProperty(birdVisibleColumnInfo, "columnInfoName");
			 		String alias = updater.getStringProperty(birdVisibleColumnInfo, "columnAlias");
			 		String birdName = updater.getStringProperty(birdVisibleColumnInfo, "birdName");
			 		String hierarchyName = updater.getStringProperty(birdVisibleColumnInfo, "nameOfHierarchyColumnInfo");
			 		
			 		// For each column the map gains the hierarchy name if there is one, then the
			 		// alias or, without one, columnInfoName; columnInfoName is also added only if
			 		// it maps to nothing yet. Example: columnInfoName c1, alias Sales, birdName b1
			 		// gives Sales to b1 and c1 to b1; without an alias, just c1 to b1.
			 		if(hierarchyName != null) {
			 			birdNameMap.put(hierarchyName, birdName);
			 		}
			 		
			        if(alias == null) {
			        	birdNameMap.put(columnInfoName, birdName);
			        } else {
			        	birdNameMap.put(alias, birdName);
			        }
			        
					if(birdNameMap.get(columnInfoName) == null) {
						birdNameMap.put(columnInfoName, birdName);
					}
		  }
		  updater.setObjectProperty(bean, BIRDNAMEMAP_NAME, birdNameMap);
	}
	
}
