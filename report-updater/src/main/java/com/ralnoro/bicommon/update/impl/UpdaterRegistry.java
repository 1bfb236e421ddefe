/*
 * Finds updaters by a key built from source and target versions; registering another updater under
 * an equal key replaces the earlier one.
 */
package com.ralnoro.bicommon.update.impl;

import com.ralnoro.util.UsageVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of updaters, keyed by their source and target versions.
 */
@SuppressWarnings("unchecked")
public class UpdaterRegistry<T extends IUpdater> {
	private Map<UpdaterMapKey, T> updaters = new HashMap<UpdaterMapKey, T>();
	
	public T getUpdater(UsageVersion sourceVersion, UsageVersion targetVersion) {
		UpdaterMapKey updaterMapKey = new UpdaterMapKey(sourceVersion,targetVersion);
		return updaters.get(updaterMapKey);
	}

	public void addUpdater(T updater) {
		UpdaterMapKey updaterMapKey = new UpdaterMapKey(updater.getSourceVersion(), updater.getTargetVersion());
		updaters.put(updaterMapKey, updater);
	}
	
	public void addUpdaterNullTarget(T updater) {
		// A null target is stored in the key, so this updater is reached only through getUpdater
		// with a null target, not through its own target version.
		UpdaterMapKey updaterMapKey = new UpdaterMapKey(updater.getSourceVersion(), null);
		updaters.put(updaterMapKey, updater);
	}
}
