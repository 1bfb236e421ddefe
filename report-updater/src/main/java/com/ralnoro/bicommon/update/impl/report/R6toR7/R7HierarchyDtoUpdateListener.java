/*
 * Upgrades an R6 hierarchy bean to R7 when the source and shipping versions differ. It switches
 * the final type name to HierarchyDto and takes the alias from the matching visual column. It also
 * marks the bean as neither hidden nor internal and records a transform whose text shows the
 * bean's versionNumber.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R7HierarchyDtoUpdateListener implements IReportQueryUpdateListener {
	private R6toR7ReportQueryUpdater updater = null;

	public R7HierarchyDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if (!sourceVersion.equals(shippingVersion)) {

			// rename the typeName to current version type
			bean.setFinalTypeName("com.ralnoro.va.data.dto.query.HierarchyDto");
			// fill up alias
			String name = updater.getStringProperty(bean, "name");
			// The visual column is found in containerStack as the one whose
			// nameOfHierarchyColumnInfo equals the hierarchy's name, and that column's columnAlias
			// becomes the hierarchy alias.
			QueryDynaBean vizCol = UpdateHelper.getVisualColumnBeanByProperty("nameOfHierarchyColumnInfo", name, updater, containerStack);
			String colAlias = updater.getStringProperty(vizCol, "columnAlias");

			updater.setStringProperty(bean, "alias", colAlias);
			updater.setBooleanProperty(bean, "hidden", false);
			updater.setBooleanProperty(bean, "internal", false);

			// change version
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "was [versionNumber: "
					+ updater.getStringProperty(bean, "versionNumber") + "] ", "now [versionNumber: 7.1] ", "R7HierarchyDtoUpdateListener");
		}

	}

}
