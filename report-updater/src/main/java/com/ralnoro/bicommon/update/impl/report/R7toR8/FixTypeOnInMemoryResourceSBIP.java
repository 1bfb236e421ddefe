/*
 * Scans every data source of the report and, for each in-memory resource whose name starts with
 * "SBIP", rewrites the name with R8BirdQueryWrapperDtoUpdateListener.fixupFullTableIdentifier so
 * that it ends in "(Table)". One version-history transform is recorded for each name that actually
 * changes.
 */
package com.ralnoro.bicommon.update.impl.report.R7toR8;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.DataSources;
import com.ralnoro.bireport.models.data.live.InMemoryResource;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

/**
 * This is a utility class that will fix bad summary table references on In Memory Resources 
 */
public class FixTypeOnInMemoryResourceSBIP {
    /**
     * The version arguments are only turned into strings when a name changes, so they are used
     * just for the history entry.
     */
    public static void fixTypeOnInMemoryResourceSBIP(SASReport modRptObjOut, UsageVersion sourceVersion, UsageVersion shippingVersion)
    {
        // go through the dataSources looking for an InMemoryResource
        DataSources sources = modRptObjOut.getDataSources();
 
        List<DataSource> dataSourceList = sources.getDataSourceList();
        for (DataSource currentSource : dataSourceList)
        {
            InMemoryResource inMemoryResource = currentSource.getInMemoryResource();
            if (null != inMemoryResource)
            {
                String IMRStr = inMemoryResource.getResourceName();
                if (IMRStr != null && IMRStr.startsWith("SBIP"))
                {
                    // A trailing "(...)" group is replaced and a name without one gets the suffix
                    // appended, e.g. "SBIPx(View)" becomes "SBIPx(Table)" and "SBIPx" becomes
                    // "SBIPx(Table)".
                    String newIMRStr = R8BirdQueryWrapperDtoUpdateListener.fixupFullTableIdentifier(IMRStr);
                    // A name that already ends in "(Table)" comes back equal, so it is neither
                    // rewritten nor logged.
                    if ( ! IMRStr.equals(newIMRStr))
                    {
                        inMemoryResource.setResourceName(newIMRStr); 
                        VersionHistoryUtils.addTransform(modRptObjOut, sourceVersion.toString(), shippingVersion.toString(),"", "Fix for Bad InMemoryResource SBIP type", "fixTypeOnInMemoryResourceSBIP");
                    }
                }
            }
        }
    } 
}
