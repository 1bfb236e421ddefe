/*
 * Exposes an updater's outcome status and the source and target versions it converts between.
 */
package com.ralnoro.bicommon.update.impl;

import com.ralnoro.bicommon.update.UpdateStatus;
import com.ralnoro.util.UsageVersion;

public interface IUpdater {
	public UpdateStatus getStatus();

	public UsageVersion getTargetVersion();
	public UsageVersion getSourceVersion();
}
