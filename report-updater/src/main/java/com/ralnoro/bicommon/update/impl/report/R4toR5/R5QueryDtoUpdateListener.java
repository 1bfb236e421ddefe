/*
 * Upgrades a query bean when the source version differs from the shipping version: it sets the
 * bean's version property to "6.3" and drops its serverLimit entry. When the two versions are
 * equal, the bean is left untouched.
 */
package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R5QueryDtoUpdateListener implements IReportQueryUpdateListener {

	private R4toR5ReportQueryUpdater updater = null;

	public R5QueryDtoUpdateListener(R4toR5ReportQueryUpdater updater) {
		this.updater = updater;
	}
	public void update(int conversionType, SASReport report,
			List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {
		
		if (sourceVersion.equals(shippingVersion)) {
			// nothing to do, the versions match
			return;
		}

		// The version is written as a fixed string and is not taken from shippingVersion.
		updater.setStringProperty(bean,"version","6.3");
		bean.remove("serverLimit");
	}
}
