/*
 * Keeps report queries at version 6.3 by declaring 6.3 as both the source and the target version.
 * For each of two data provider class names it registers its own
 * R5BirdQueryWrapperDtoUpdateListener bound to this updater. Both versions are parsed once, when
 * the class is initialized.
 */
package com.ralnoro.bicommon.update.impl.report.R5toR5;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R4toR5.R5BirdQueryWrapperDtoUpdateListener;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61PropertyTypeHelper;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R5toR5ReportQueryUpdater extends ReportQueryUpdater {
    private static final UsageVersion SOURCE_VERSION;
    private static final UsageVersion TARGET_VERSION;

    private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();
	
    static {
        // A ParseException is rethrown as UpdateException, so a version string that fails to parse
        // stops the class from initializing rather than leaving the versions null.
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("6.3"); //$NON-NLS-1$
            TARGET_VERSION = UsageVersion.parseVersion("6.3"); //$NON-NLS-1$
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
    }

    public R5toR5ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);

        // Each class name gets a separate listener instance, and each instance holds this updater
        // so it can call setStringProperty on it.
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R5BirdQueryWrapperDtoUpdateListener(this)); //$NON-NLS-1$
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R5BirdQueryWrapperDtoUpdateListener(this)); //$NON-NLS-1$
    }

    @Override
    public UsageVersion getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UsageVersion getSourceVersion() {
        return SOURCE_VERSION;
    }
}
