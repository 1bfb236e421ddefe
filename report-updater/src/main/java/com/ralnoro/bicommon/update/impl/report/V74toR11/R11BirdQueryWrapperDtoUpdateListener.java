/*
 * Records a version-history transform on the report whenever the source and target versions
 * differ. The wrapper bean's versionNumber is used as the previous version, falling back to the
 * source version string when it is null or empty. Nothing is recorded when the versions are equal
 * or no updater was supplied.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R11BirdQueryWrapperDtoUpdateListener implements
	IReportQueryUpdateListener
{
	private V74toR11ReportQueryUpdater updater;
	
	public R11BirdQueryWrapperDtoUpdateListener(V74toR11ReportQueryUpdater updater)
	{
		this.updater = updater;
	}

    @Override
    public void update(
        int conversionType,
        SASReport sasReport,
        List<QueryDynaBean> nearestAncestorQueries,
        QueryDynaBean birdQueryWrapperBean,
        String imagefilepath,
        String imagefilename,
        UsageVersion sourceVersion,
        UsageVersion targetVersion)
    {    	
    	if (!sourceVersion.equals(targetVersion))
		{
    		// Without an updater the bean property cannot be read, so the whole history entry is
    		// skipped.
    		if (updater != null)
    		{
				String prevVer = updater.getStringProperty(birdQueryWrapperBean, "versionNumber");
				if (prevVer == null || prevVer.equals(""))
				{
					prevVer = sourceVersion.toString();
				}
			
				// The "now" text is a fixed literal and does not come from targetVersion, whereas
				// the version pair passed in does.
				VersionHistoryUtils.addTransform(sasReport,
					sourceVersion.toString(), targetVersion.toString(), "was [versionNumber: "
						+ prevVer + "] ", "now [versionNumber: 8.2] ",
					"R11BirdQueryWrapperDtoUpdateListener");
    		}
		}
    }
}
