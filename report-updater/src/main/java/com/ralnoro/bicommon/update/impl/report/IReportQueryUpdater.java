package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.impl.IUpdater;

/**
 * Use this to inform listeners about a query being updated.
 */
public interface IReportQueryUpdater extends IUpdater {
}
