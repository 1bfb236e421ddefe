/*
 * Update listener for a query DTO bean that sets its "version" property to "6.2" through the
 * updater when the source and shipping versions differ.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R4QueryDtoUpdateListener implements IReportQueryUpdateListener {

	private V61toR4ReportQueryUpdater updater;

	public R4QueryDtoUpdateListener(V61toR4ReportQueryUpdater updater) {
		this.updater = updater;
	}

    /**
     * Implementation of IReportQueryUpdateListener#update
     */
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // This bean's property is named "version" rather than "versionNumber". The conversion type
        // and the table names play no part here.
        if (!sourceVersion.equals(shippingVersion)) {
            updater.setStringProperty(bean, "version", "6.2");
        }
    }
    
}
