/*
 * Query updater for reports moving from 7.1 to 7.2, built from two statically parsed versions. The
 * constructor registers listeners keyed by DTO class name, and each listener gets this updater so
 * it can read and write bean properties through it. The correlationMatrix flag is shared state:
 * R8CorrelationMatrixQueryDtoUpdateListener acts only while it is true, and the shown code changes
 * it only through setCorrelationMatrix, so a caller must set it before that listener runs.
 * isCorrelationMatrix(report, name) is a separate lookup over the report's data definitions that
 * does not touch the flag.
 */
package com.ralnoro.bicommon.update.impl.report.R7toR8;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

/**
 * A ReportQueryUpdater implementation for the 7.1 to 7.2 version range.
 */
public class R7toR8ReportQueryUpdater extends ReportQueryUpdater {

    /** Update to notify this is a 7.1 to 7.2 update implementation */
    private static final UsageVersion SOURCE_VERSION;
    static {
        // UpdateException is thrown from a static initializer, so it is unchecked, and a parse
        // failure here stops the class from initializing at all.
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("7.1");
        } catch (ParseException pe) {
            throw new UpdateException(pe);
        }
    }
    
    private static final UsageVersion TARGET_VERSION;
    static {
        try {
            TARGET_VERSION = UsageVersion.parseVersion("7.2");
        } catch (ParseException pe) {
            throw new UpdateException(pe);
        }
    }
    
    /**
     * Defaults to false, so correlation matrix output parameters are left untouched until a caller
     * sets it.
     */
    protected boolean correlationMatrix = false;

    /**
     * Pass the ConversionHelper to the abstract parent class.
     * @param conversionHelper
     */
    public R7toR8ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);
        
        // birdqueryDto conversions for 7.1 to 7.2
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R8BirdQueryWrapperDtoUpdateListener(this));
        // Plain and box plot bird query wrappers are both handled by the same listener type.
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R8BirdQueryWrapperDtoUpdateListener(this));
       
        // class specific conversions for data transfer objects
        addListener("com.ralnoro.va.data.dto.parameter.VariableDto", new R8VariableDtoUpdateListener(this));
        
        // general data transfer object conversion for 7.1 to 7.2
        addListener("com.ralnoro.va.data.dto.query.CorrelationMatrixQueryDto", new R8CorrelationMatrixQueryDtoUpdateListener(this));
    
    }
    
    /**
     * Returns the version which this updater implementation will update the report to.
     * @return UsageVersion
     */
    @Override
    public UsageVersion getTargetVersion() {
        return TARGET_VERSION;
    }
    
    /**
     * Returns the version which this updater implementation will update the report from.
     * @return UsageVersion
     */
    @Override
    public UsageVersion getSourceVersion() {
        return SOURCE_VERSION;
    }
    
    /**
     * Only the children of top-level ParentDataDefinitions are checked, never the top-level
     * definitions themselves. For example, with parent P holding child "dd1" whose pluggable query
     * resource is "/correlationmatrix", passing "dd1" returns true and passing "P" returns false.
     * A null report gives false.
     */
    public boolean isCorrelationMatrix(SASReport rpt, String name) {
        boolean retval = false;
        if (rpt != null) {
            List<DataDefinition> parentDdf = rpt.getDataDefinitions().getDataDefinitionList();
            if (parentDdf != null) {
                Iterator<DataDefinition> iter1 = parentDdf.iterator();
                while (iter1.hasNext()) {             
                    DataDefinition df = iter1.next();                    
                    if (df instanceof ParentDataDefinition) {
                        List<DataDefinition> cdfs = ((ParentDataDefinition)df).getDataDefinitionList();
                        if (cdfs != null) {
                            Iterator<DataDefinition> iter2 = cdfs.iterator();
                            while (iter2.hasNext()) {
                                DataDefinition cdf = iter2.next();
                                if (cdf.getName().equals(name)) {
                                    PluggableQuery pqi = cdf.getPluggableQuery();
                                    if (pqi != null) {
                                        if (pqi.getResource().equals("/correlationmatrix")) {
                                            retval = true;
                                            // This break leaves only the inner loop, so the outer
                                            // loop keeps scanning the remaining parents, but the
                                            // result stays true.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns the stored flag, not the outcome of the report search above.
     */
    public boolean isCorrelationMatrix() {
        return correlationMatrix;
    }

    public void setCorrelationMatrix(boolean correlationMatrix) {
        this.correlationMatrix = correlationMatrix;
    }

}
