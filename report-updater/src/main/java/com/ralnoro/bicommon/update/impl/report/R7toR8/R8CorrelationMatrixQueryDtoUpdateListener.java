/*
 * Filters the "outputParameters" of a correlation matrix query DTO, but only when the source and
 * shipping versions differ and the updater's correlationMatrix flag is set. Parameters whose
 * variable alias is "xColumn" or "yColumn" are kept only if UpdateHelper.getFromBirdNameMap finds
 * that alias through the container stack. Other parameters with a variable are kept unchanged. The
 * filtered list replaces the property, and one history transform is recorded.
 */
package com.ralnoro.bicommon.update.impl.report.R7toR8;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * IReportQueryUpdateListener implementation that converts 7.1 "CorrelationMatrixQueryDTO" to 7.2 format
 * by removing bad output parameters from the "outputParameters" property.
 */
public class R8CorrelationMatrixQueryDtoUpdateListener implements IReportQueryUpdateListener {
    
    private R7toR8ReportQueryUpdater updater;
    
    /**
     * @param updater
     */
    public R8CorrelationMatrixQueryDtoUpdateListener(R7toR8ReportQueryUpdater updater) {
        super();
        this.updater = updater;
    }

    @Override
    public void update(int conversionType, SASReport report, 
            List<QueryDynaBean> containerStack, QueryDynaBean bean,
                        String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
        // With equal versions, or with the flag still false, the bean is left exactly as it is.
        if (!sourceVersion.equals(shippingVersion) && updater.isCorrelationMatrix())
        {
            // Correlation Matrices in Version 7.1 contain bad output data parameters, we need to remove these.
            List<VaeDynaBean> correlationMatrixOutputParamList = removeBadCorrelationMatrixOutputParameterDtos(bean, containerStack);
            // The property is replaced and the history entry is added every time this branch runs,
            // even when no parameter was removed.
            updater.setObjectProperty(bean, "outputParameters", correlationMatrixOutputParamList);
            VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " remove bad outputParameters from CorrelationMatrix query", "R8CorrelationMatrixQueryDtoUpdateListener");
        }
    }
    
    /**
     * Builds a new list and leaves the original unchanged. A null property yields an empty list,
     * which then replaces it. For example, [xColumn in the map, yColumn not in the map, another
     * alias] becomes [xColumn, another alias].
     */
    private List<VaeDynaBean> removeBadCorrelationMatrixOutputParameterDtos(QueryDynaBean bean, List<QueryDynaBean> containerStack) {
        // only need to update the Query DTO, not any of its children
        List<VaeDynaBean> retval = new ArrayList<VaeDynaBean>();
        List<VaeDynaBean> outputParams = updater.getBeanListProperty(bean, "outputParameters");
        if (outputParams != null) {
            for (VaeDynaBean outputParam : outputParams) {
                // A parameter without a variable matches neither add branch, so it is dropped.
                VaeDynaBean variableDto = updater.getBeanProperty(outputParam, "variable");
                if (variableDto != null) {
                    String alias = updater.getStringProperty(variableDto, "alias");
                    if (alias.equals("xColumn") || alias.equals("yColumn")) {
                        // Keep this parameter only if its alias is found in the birdNameMap
                        String birdId = UpdateHelper.getFromBirdNameMap(updater, alias, containerStack);
                        if (birdId != null) {
                            retval.add(outputParam);
                        }
                    } else retval.add(outputParam);
                }
            }
        }       
        return retval;
    }
}
