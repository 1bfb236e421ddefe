/*
 * Configures a query updater whose source and target versions are both 7.3. Its constructor hands
 * this updater to R9BirdQueryWrapperDtoUpdateListener instances for the two wrapper DTO class
 * names, which sets their updaterSameVersion field. Those listeners then take the same-version
 * path, which rewrites fullTableIdentifier for non-zero conversion types.
 */
package com.ralnoro.bicommon.update.impl.report.R9toR9;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R8toR9.R9BirdQueryWrapperDtoUpdateListener;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R9toR9ReportQueryUpdater extends ReportQueryUpdater {
	private static final UsageVersion SOURCE_VERSION;
	private static final UsageVersion TARGET_VERSION;
	
	static { 
		// Any ParseException becomes an UpdateException thrown from class initialization.
		try {
			SOURCE_VERSION = UsageVersion.parseVersion("7.3");
			TARGET_VERSION = UsageVersion.parseVersion("7.3");
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
	}

	public R9toR9ReportQueryUpdater(ConversionHelper conversionHelper) {
		super(conversionHelper);

		// Add listeners.
		addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto",
				new R9BirdQueryWrapperDtoUpdateListener(this));
		addListener(
				"com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto",
				new R9BirdQueryWrapperDtoUpdateListener(this));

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
