/*
 * On a cross-version update, moves a category rank parameter bean to the RankItemDto type in the
 * new package and forces includesMissing to true whatever its previous value. It also drops the R6
 * tie settings tieEpsilon and maxTies and records the change in the report's version history; with
 * equal versions nothing changes.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R7CategoryRankParameterDtoUpdateListener implements IReportQueryUpdateListener {
	private R6toR7ReportQueryUpdater updater;

	public R7CategoryRankParameterDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if(!sourceVersion.equals(shippingVersion)) {
			bean.setFinalTypeName("com.ralnoro.va.data.dto.query.RankItemDto");
			updater.setBooleanProperty(bean, "includesMissing", true);
			bean.remove("tieEpsilon");
			bean.remove("maxTies");
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", "Adjust package for RankItemDto, set includesMissing to true", "R7CategoryRankParameterDtoUpdateListener");
		}

	}
}
