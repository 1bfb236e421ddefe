package com.ralnoro.bicommon.update.impl.report.R7toR7;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R6toR7.R7BirdQueryWrapperDtoUpdateListener;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61PropertyTypeHelper;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

/**
 * A ReportQueryUpdater implementation for the 7.1 to 7.1 version range.
 */
public class R7toR7ReportQueryUpdater extends ReportQueryUpdater {

    /** Update to notify this is a 7.1 to 7.1 update implementation */
    private static final UsageVersion SOURCE_VERSION;
    static {
        // The version is parsed once at class load; a ParseException is rethrown as
        // UpdateException, so a bad version string makes class initialization fail instead of
        // leaving the constant unset.
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("7.1");
        } catch (ParseException pe) {
            throw new UpdateException(pe);
        }
    }
    
    /**
     * Source and target are both 7.1, so this updater keeps the version number and only runs the
     * same-version listener logic.
     */
    private static final UsageVersion TARGET_VERSION;
    static {
        try {
            TARGET_VERSION = UsageVersion.parseVersion("7.1");
        } catch (ParseException pe) {
            throw new UpdateException(pe);
        }
    }
    private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();

    /**
     * Pass the ConversionHelper to the abstract parent class.
     * @param conversionHelper
     */
    public R7toR7ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);
        
        // birdqueryDto conversions for 7.1 to 7.1
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R7BirdQueryWrapperDtoUpdateListener(this));
        // Box plot query wrappers get the same listener type as plain bird query wrappers; each
        // registration creates its own listener bound to this updater.
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R7BirdQueryWrapperDtoUpdateListener(this));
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

}
