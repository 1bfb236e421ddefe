/*
 * Converts a raw-data query bean by removing its countRowsInQuery property and logging the change
 * in the report's version history. It does nothing when the source and shipping versions match.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

/**
  *  RawDataQuery changes:
  *	-- property countRowsInQuery removed
  */
public class R7RawDataQueryDtoUpdateListener implements IReportQueryUpdateListener{
	private R6toR7ReportQueryUpdater updater;

	public R7RawDataQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,   
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if (!sourceVersion.equals(shippingVersion)){
			bean.remove("countRowsInQuery");

			// The before text carries the bean's current versionNumber, while the after text is
			// the fixed string 7.1.
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), 
					"was [versionNumber: " + updater.getStringProperty(bean, "versionNumber") + "] ", 
					"now [versionNumber: 7.1] ", "R7RawDataQueryDtoUpdateListener");
		}
	}

}
