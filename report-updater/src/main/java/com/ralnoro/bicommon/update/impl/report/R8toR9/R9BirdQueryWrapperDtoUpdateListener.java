/*
 * Upgrades bird query wrapper beans to 7.3, or, when no version step is taken, rewrites their
 * table identifier. The constructor used picks the mode: one sets updater for the 7.2 to 7.3 step,
 * the other sets updaterSameVersion for 7.3 to 7.3. The update method dispatches on that field and
 * on the version pair, and changes are logged to the report through
 * VersionHistoryUtils.addTransform.
 */
package com.ralnoro.bicommon.update.impl.report.R8toR9;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.R9toR9.R9toR9ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R9BirdQueryWrapperDtoUpdateListener implements
		IReportQueryUpdateListener {
	
	private static final String QUERYDTO_PROPERTY_NAME = "queryDto";

	private R8toR9ReportQueryUpdater updater = null;
	private R9toR9ReportQueryUpdater updaterSameVersion = null;
	
	public R9BirdQueryWrapperDtoUpdateListener(R8toR9ReportQueryUpdater updater) {
		this.updater = updater;
	}
	
	public R9BirdQueryWrapperDtoUpdateListener(R9toR9ReportQueryUpdater updater) {
		this.updaterSameVersion = updater;
	}
	
	public void updateSameVersion(SASReport report, UsageVersion sourceVersion, 
			UsageVersion shippingVersion, int conversionType,
			QueryDynaBean bean, 
			String oldTableName,
			String newTableName) {
		
		// Conversion type 0 leaves the bean untouched.
		if (0 != conversionType) {
			String prevTableName = updaterSameVersion.getStringProperty(bean, "fullTableIdentifier");			
			// History is written only when both identifiers exist and differ; the property below
			// is overwritten even when newTableName is null.
			if (prevTableName != null && newTableName!=null && ! prevTableName.equals(newTableName)) { 				
				VersionHistoryUtils.addTransform(report,
						sourceVersion.toString(), 
						shippingVersion.toString(),
						"was [fullTableIdentifier: " + oldTableName + ", stored as " + prevTableName + "] ", 
		    		    "now [fulTableIdentifier: " + newTableName + "] ",       		    		    		    
						"R9BirdQueryWrapperDtoUpdateListener"); 	            
			}
			
			updaterSameVersion.setStringProperty(bean, "fullTableIdentifier", newTableName);
		}

	}

	@Override
	public void update(int conversionType, SASReport report,
			List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {

		if(!sourceVersion.equals(shippingVersion) && updater != null) {
			String prevVer = updater.getStringProperty(bean, "versionNumber");
			// A missing or empty versionNumber falls back to the source version, so the history
			// entry always has a previous value.
			if (prevVer==null || prevVer.equals("")) {
				prevVer = sourceVersion.toString();
			}
			// The "now" text is fixed at 7.3 whatever shippingVersion holds.
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "was [versionNumber: " + prevVer + "] ", "now [versionNumber: 7.3] ", "R9BirdQueryWrapperDtoUpdateListener");
			updateQueryDto(bean, sourceVersion, shippingVersion);
		} else if (updaterSameVersion != null) {
			// Reached when the versions match or updater is null; a listener built for the upgrade
			// step does nothing when the versions match.
			updateSameVersion(report, sourceVersion, 
					shippingVersion, conversionType,bean,oldTableName,newTableName);
		}
	}
	
	private void updateQueryDto(QueryDynaBean bean, UsageVersion sourceVersion,
			UsageVersion shippingVersion) {
		QueryDynaBean queryDto = (QueryDynaBean)updater.getBeanProperty(bean, QUERYDTO_PROPERTY_NAME);
		
		// Repeats the caller's version check; only the nested queryDto's version is set, not the
		// wrapper's versionNumber.
		if(!sourceVersion.equals(shippingVersion)) {
			updater.setStringProperty(queryDto, "version", "7.3");
		}
	}
}
