/*
 * Configures a query updater whose source and target versions are both 7.2, so it runs without a
 * version step. Its constructor registers an R8BirdQueryWrapperDtoUpdateListener, each bound to
 * this updater, under two wrapper DTO class names, and the two getters report these fixed
 * versions.
 */
package com.ralnoro.bicommon.update.impl.report.R8toR8;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R7toR8.R8BirdQueryWrapperDtoUpdateListener;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.v61toR4.V61PropertyTypeHelper;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

public class R8toR8ReportQueryUpdater extends ReportQueryUpdater {
	private static final UsageVersion SOURCE_VERSION;
	private static final UsageVersion TARGET_VERSION;
	private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();

	static {
		// A ParseException is rethrown as UpdateException, so a bad version string makes class
		// initialization fail rather than leaving the static finals unset.
		try {
			SOURCE_VERSION = UsageVersion.parseVersion("7.2");
			TARGET_VERSION = UsageVersion.parseVersion("7.2");
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
	}

	public R8toR8ReportQueryUpdater(ConversionHelper conversionHelper) {
		super(conversionHelper);

		// Add listeners.
		addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto",
				new R8BirdQueryWrapperDtoUpdateListener(this));
		addListener(
				"com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto",
				new R8BirdQueryWrapperDtoUpdateListener(this));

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
