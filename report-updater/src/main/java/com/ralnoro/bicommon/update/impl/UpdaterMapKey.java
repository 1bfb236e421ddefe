package com.ralnoro.bicommon.update.impl;

import com.ralnoro.util.UsageVersion;

import java.util.Objects;

/**
 * Key of UpdaterRegistry: an updater's source and target version. Either may be null
 * (addUpdaterNullTarget keys its updater with a null target, which getUpdater(source, null) then
 * finds); two keys are equal when both versions are equal or both null.
 */
public final class UpdaterMapKey {
	private final UsageVersion sourceVersion;
	private final UsageVersion targetVersion;

	public UpdaterMapKey(UsageVersion sourceVersion, UsageVersion targetVersion) {
		this.sourceVersion = sourceVersion;
		this.targetVersion = targetVersion;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UpdaterMapKey)) {
			return false;
		}
		UpdaterMapKey other = (UpdaterMapKey) o;
		return Objects.equals(sourceVersion, other.sourceVersion)
				&& Objects.equals(targetVersion, other.targetVersion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceVersion, targetVersion);
	}

	@Override
	public String toString() {
		return sourceVersion + "->" + targetVersion;
	}
}
