/*
 * Update listener for a query wrapper bean in the V61-to-R4 report query update, which edits
 * string properties through the updater given at construction. It stamps a version number when the
 * source and shipping versions differ. It also retargets the stored table identifier when the
 * conversion type is non-zero.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R4BirdQueryWrapperDtoUpdateListener implements IReportQueryUpdateListener {

	private V61toR4ReportQueryUpdater updater;

	public R4BirdQueryWrapperDtoUpdateListener(V61toR4ReportQueryUpdater updater) {
		this.updater = updater;
	}

    /**
     * Implementation of IReportQueryUpdateListener#update
     */
    @Override
    public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // Any difference between the two versions triggers the "6.2" stamp, whatever the actual
        // pair is.
        if (!sourceVersion.equals(shippingVersion)) {
            updater.setStringProperty(bean, "versionNumber", "6.2");
        }
        // A conversion type of zero leaves fullTableIdentifier untouched.
        if (0 != conversionType) {
            // replace the old table name and everything after it with the new table name
            String savedTableName = updater.getStringProperty(bean, "fullTableIdentifier");
            if (savedTableName!=null && oldTableName!=null) {
                // Only the first match is used, and the tail after it is dropped. For example,
                // "lib.OLD_T.cols" with old "OLD_T" and new "NEW_T" becomes "lib.NEW_T".
                int index = savedTableName.indexOf(oldTableName);
                if (index>=0) {
                    String changedTableName = savedTableName.substring(0, index) + newTableName;
                    updater.setStringProperty(bean, "fullTableIdentifier", changedTableName);          
                }
            }
        }
    }
    
    
    
}
