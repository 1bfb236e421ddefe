package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.impl.IUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

/**
 * Update listener for the entities that know how to update places in a <code>SASReport</code> when its query's information is updated.
 */
public interface IReportQueryUpdateListener extends IUpdateListener {
	/**
	 * Invoked after the query is updated
	 * 
	 * @param reportIndex
	 *            the index of the <code>SASReport</code> in which the query was updated
	 * @param report
	 *            the report
	 * @param dataSets
	 *            the data sets referenced by the query
	 * @param affectedQuery
	 *            the newly updated query
	 * @param oldPath
	 *            the old path
	 * @param newPath
	 *            the new path
	 * @param oldVersion
	 *            the old version
	 * @param newVersion
	 *            the new version
	 */
	void update(int reportIndex, SASReport report, List<QueryDynaBean> dataSets, QueryDynaBean affectedQuery, String oldPath, String newPath, UsageVersion oldVersion,
	        UsageVersion newVersion);
}
