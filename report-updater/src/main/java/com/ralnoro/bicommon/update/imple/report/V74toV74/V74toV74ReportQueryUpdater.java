/*
 * Updater whose source and target versions are both 7.4, so it reprocesses 7.4 report queries
 * without moving them to another version.
 */
package com.ralnoro.bicommon.update.imple.report.V74toV74;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R9toV74.V74BirdQueryWrapperDtoUpdateListener;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class V74toV74ReportQueryUpdater extends ReportQueryUpdater {

    private static final UsageVersion SOURCE_VERSION;
    private static final UsageVersion TARGET_VERSION;

    static {
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("7.4");
            // Target equals source; a failed parse is rethrown as UpdateException during class
            // loading.
            TARGET_VERSION = UsageVersion.parseVersion("7.4");
        } catch (ParseException e) {
            throw new UpdateException(e);
        }        
    }

    @Override
    public UsageVersion getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UsageVersion getSourceVersion() {
        return SOURCE_VERSION;
    }

    public V74toV74ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);
        // Both bird query wrapper classes get separate instances of the same
        // V74BirdQueryWrapperDtoUpdateListener type, so the plain and box-plot wrappers are
        // updated alike.
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new V74BirdQueryWrapperDtoUpdateListener(this));
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new V74BirdQueryWrapperDtoUpdateListener(this));
    }

}
