/*
 * Moves report queries from version 6.3 to 6.4. For each of two data provider class names it
 * registers an R6BirdQueryWrapperDtoUpdateListener built through its constructor that takes this
 * updater. That constructor fills only the cross-version updater field, so these listeners take
 * the branch that rewrites the version number.
 */
package com.ralnoro.bicommon.update.impl.report.R5toR6;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61PropertyTypeHelper;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R5toR6ReportQueryUpdater extends ReportQueryUpdater {
    private static final UsageVersion SOURCE_VERSION;
    private static final UsageVersion TARGET_VERSION;

    private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();
	
    static {
        // A parse failure surfaces as UpdateException, which fails class initialization.
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("6.3"); //$NON-NLS-1$
            TARGET_VERSION = UsageVersion.parseVersion("6.4"); //$NON-NLS-1$
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
    }

    public R5toR6ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);

        // With an updater of this type, the listener sets versionNumber to "6.4" when the report
        // and single versions differ.
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R6BirdQueryWrapperDtoUpdateListener(this)); //$NON-NLS-1$
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R6BirdQueryWrapperDtoUpdateListener(this)); //$NON-NLS-1$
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
