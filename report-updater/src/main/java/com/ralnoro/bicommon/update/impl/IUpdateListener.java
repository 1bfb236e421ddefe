package com.ralnoro.bicommon.update.impl;

/**
 * Marker interface for listeners registered with an {@link Updater}.
 */
public interface IUpdateListener {
}
