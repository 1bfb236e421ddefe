/*
 * For cross-version updates, replaces a box plot query's responseColumnName with a
 * statResponseParameter bean and records the change in the report's version history. That bean is
 * a SimpleOutputParameterDto whose variable describes the fixed column VAE####Stats, with its
 * label and alias looked up through the container stack. With equal versions the bean is left
 * untouched.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.List;

public class R7BoxPlotQueryDtoUpdateListener implements IReportQueryUpdateListener {
	private R6toR7ReportQueryUpdater updater;

	public R7BoxPlotQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if(!sourceVersion.equals(shippingVersion)) {
			VaeDynaBean outputParameter = createBoxplotResponseParameter(containerStack);
			updater.setObjectProperty(bean, "statResponseParameter", outputParameter);
			bean.remove("responseColumnName");
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", "Create boxplot response param, remove response column name", "R7BoxPlotQueryDtoUpdateListener");
		}
	}
	
	private VaeDynaBean createBoxplotResponseParameter(List<QueryDynaBean> containerStack) {
		// Label and alias are read through UpdateHelper from the containers on the stack, keyed by
		// the same fixed column name that the variable is given.
		String label = UpdateHelper.getColumnProperty("columnLabel", updater, "VAE####Stats", containerStack);
		String alias = UpdateHelper.getColumnProperty("columnAlias", updater, "VAE####Stats", containerStack);
		QueryDynaBean retval = createBoxplotOutputParameterDto("VAE####Stats", label, alias);
		return retval;
	}
	
	private QueryDynaBean createBoxplotOutputParameterDto(String name, String label, String alias) { 
		QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.SimpleOutputParameterDto");
    	QueryDynaBean format = UpdateHelper.createFormatDto(updater, "$", -1, -1, false);
    	// The variable is typed String with the Category role and uses the fixed name; its format
    	// bean comes from the line above.
    	QueryDynaBean variable = UpdateHelper.createVariableDto(updater, alias, null, "String" , format, label, name, false, "Category");
    	updater.setObjectProperty(retval, "variable", variable);

    	return retval;
	}
}
