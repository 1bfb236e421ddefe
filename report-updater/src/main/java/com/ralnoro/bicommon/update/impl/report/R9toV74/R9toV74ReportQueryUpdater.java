/*
 * Configures a query updater that moves reports from 7.3 to 7.4. Both wrapper DTO class names get
 * their own V74BirdQueryWrapperDtoUpdateListener bound to this updater.
 */
package com.ralnoro.bicommon.update.impl.report.R9toV74;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R9toV74ReportQueryUpdater extends ReportQueryUpdater {
	
	private static final UsageVersion SOURCE_VERSION;
	private static final UsageVersion TARGET_VERSION;
	
	protected boolean correlationMatrix = false;

	static {
		try {
			SOURCE_VERSION = UsageVersion.parseVersion("7.3");
			TARGET_VERSION = UsageVersion.parseVersion("7.4");
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
	}
	
	/**
	 * Passing this as an R9toV74ReportQueryUpdater sets each listener's updater field, so when
	 * versions differ it logs the versionNumber change and stamps the query DTO as 7.4.
	 */
	public R9toV74ReportQueryUpdater(ConversionHelper conversionHelper) {
		super(conversionHelper);

		// Add listeners.
		addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto",
				new V74BirdQueryWrapperDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto",
				new V74BirdQueryWrapperDtoUpdateListener(this));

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
