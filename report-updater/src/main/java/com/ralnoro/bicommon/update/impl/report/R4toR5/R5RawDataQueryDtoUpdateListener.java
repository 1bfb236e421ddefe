/*
 * Upgrades a raw-data query bean and moves its forScatterPlot flag onto the top-level bean of the
 * container stack. The version stamp and the serverLimit removal happen only when the versions
 * differ, but the flag move runs on every call.
 */
package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R5RawDataQueryDtoUpdateListener implements
		IReportQueryUpdateListener {
	private R4toR5ReportQueryUpdater updater = null;
	
	private static final String FOR_SCATTER_PLOT_PROPERTY_NAME = "forScatterPlot";

	public R5RawDataQueryDtoUpdateListener( R4toR5ReportQueryUpdater updater ){
		this.updater = updater;
	}
	public void update(int conversionType, SASReport report,
			List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName,
			UsageVersion sourceVersion, UsageVersion shippingVersion) {
		
		if (!sourceVersion.equals(shippingVersion)) {
			updater.setStringProperty(bean,"version","6.3");
			bean.remove("serverLimit");
		}

		// we migrate the forScatterPlot attribute from QueryDto to BirdQueryWrapperDto bean
		QueryDynaBean birdQueryWrapperBean = updater.getTopLevelObject(containerStack);
		// The flag is read before it is removed so its value survives the move. Whatever the
		// getter returns for a missing flag is passed to the wrapper unchanged.
		Boolean forScatterPlotPropertyValue = updater.getBooleanProperty(bean, FOR_SCATTER_PLOT_PROPERTY_NAME);
		bean.remove(FOR_SCATTER_PLOT_PROPERTY_NAME);
		updater.setBooleanProperty(birdQueryWrapperBean, FOR_SCATTER_PLOT_PROPERTY_NAME, forScatterPlotPropertyValue);

	}
}
