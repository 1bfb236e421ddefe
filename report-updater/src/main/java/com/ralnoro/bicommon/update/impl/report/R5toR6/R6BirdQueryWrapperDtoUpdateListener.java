/*
 * Rewrites string properties on a query bean through whichever updater built the listener. Each
 * constructor sets only one of the two updater fields and leaves the other null, and update picks
 * its branch from which one is set.
 */
package com.ralnoro.bicommon.update.impl.report.R5toR6;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.R6toR6.R6toR6ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R6BirdQueryWrapperDtoUpdateListener implements IReportQueryUpdateListener {
    private R5toR6ReportQueryUpdater updater;
    private R6toR6ReportQueryUpdater updaterSameVersion;

    public R6BirdQueryWrapperDtoUpdateListener(R5toR6ReportQueryUpdater updater) {
		this.updater = updater;
	}

    public R6BirdQueryWrapperDtoUpdateListener(R6toR6ReportQueryUpdater updater) {
		this.updaterSameVersion = updater;
	}

	/**
	 * Only changes fullTableIdentifier. A flag of 0 leaves the bean untouched.
	 */
	public void updateSameVersion( int numberOfTablesFlag
	                             , QueryDynaBean dynaBean
	                             , String oldFullTableIdentifier
	                             , String newFullTableIdentifier
	                             ) {
		if( 0 != numberOfTablesFlag ) {
		    updaterSameVersion.setStringProperty(dynaBean, "fullTableIdentifier", newFullTableIdentifier); //$NON-NLS-1$
	    }		
	}

    @Override
    public void update(int numberOfTablesFlag, SASReport report, List<QueryDynaBean> containers, QueryDynaBean dynaBean, String oldFullTableIdentifier, String newFullTableIdentifier, UsageVersion rptVersion, UsageVersion singleVersion) {
		// Cross-version path: report version 6.3 and single version 6.4, with an R5toR6 updater,
		// yields versionNumber "6.4" and, for a nonzero flag, the new table identifier. If the
		// versions are equal, this branch is skipped. For a listener built with an R5toR6 updater,
		// updaterSameVersion is then null, so nothing changes.
		if( !rptVersion.equals(singleVersion) && updater != null ) {
		    updater.setStringProperty(dynaBean, "versionNumber", "6.4"); //$NON-NLS-1$ //$NON-NLS-2$
		    if( 0 != numberOfTablesFlag ) {
			    updater.setStringProperty(dynaBean, "fullTableIdentifier", newFullTableIdentifier); //$NON-NLS-1$
		    }		
		    return;
		}		

		// Reached only when the cross-version branch did not run. Listeners built with an R6toR6
		// updater always land here, whatever the two versions are.
		if( updaterSameVersion != null ) {
			updateSameVersion(numberOfTablesFlag,dynaBean,oldFullTableIdentifier,newFullTableIdentifier);
		    return;
		}		
    }

}
