/*
 * Update listener that normalises the sasFormat property of a query extra-properties bean during
 * the V61-to-R4 update. It acts only when the source and shipping versions differ.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R4VaeQueryExtraPropertiesDtoUpdateListener implements IReportQueryUpdateListener {

	private V61toR4ReportQueryUpdater updater;

	public R4VaeQueryExtraPropertiesDtoUpdateListener(V61toR4ReportQueryUpdater updater) {
		this.updater = updater;
	}

    /**
     * Implementation of IReportQueryUpdateListener#update
     */
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        
		if (!sourceVersion.equals(shippingVersion)) {
		    // Only an exact "$" is changed. Null, "$CHAR" and every other value are kept, so a
		    // second run changes nothing more.
		    String prevFormat = updater.getStringProperty(bean, "sasFormat");
		    // a bare "$" format is replaced by "$CHAR"
		    if ("$".equals(prevFormat)) {
		        updater.setStringProperty(bean, "sasFormat", "$CHAR");
		    }
		}
    }
	

}
