/*
 * Converts a histogram query bean when its source version differs from the shipping version. It
 * builds four histogram output parameter beans from the query's parameter variable and its scale,
 * stores them as outputParameters, drops responseColumnName, and records the change in the
 * report's version history. The updater both reads the existing properties and creates the new
 * beans. UpdateHelper resolves column alias and label by looking up the column name in the
 * container stack.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.common.UpdateHelper;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.version.VersionHistoryUtils;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;

/**
  *  HistogramQuery changes:
  * 	 -- outputParameters created, responseColumnName removed
  *
  */
public class R7HistogramQueryDtoUpdateListener implements IReportQueryUpdateListener{
	/**
	 * Shared updater through which every read, bean creation and property write in this class
	 * goes.
	 */
	private R6toR7ReportQueryUpdater updater;

	public R7HistogramQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}
	/*SUPPRESS CHECKSTYLE ParameterNumber*/
	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack,
			QueryDynaBean bean, String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		// When the two versions are equal the bean is left as it is and no history entry is added.
		if (!sourceVersion.equals(shippingVersion)){//Only to version7

			List<VaeDynaBean> outputParameters = createHistogramOutputParameters(bean, containerStack);
			updater.setBeanListProperty(bean, "outputParameters", outputParameters);
			
			bean.remove("responseColumnName");

			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", " update createHistogramOutputParameters, set outputParameters, remove responseColumnName", "R7HistogramQueryDtoUpdateListener");
		}
	}
	
	private List<VaeDynaBean> createHistogramOutputParameters(QueryDynaBean bean, List<QueryDynaBean> containerStack) {
		List<VaeDynaBean> retval = new ArrayList<VaeDynaBean>();
		// Scale must be non-null, because it is later compared with equalsIgnoreCase to choose the
		// frequency format.
		String scale = this.updater.getStringProperty(bean,"scale");
		
		QueryDynaBean parameter = (QueryDynaBean) this.updater.getObjectProperty(bean, "parameter");
		QueryDynaBean ParameterVariable = (QueryDynaBean) this.updater.getObjectProperty(parameter, "variable");
		String name = this.updater.getStringProperty(ParameterVariable, "name");
		String alias = UpdateHelper.getColumnProperty("columnAlias", updater, name, containerStack);
		String label = UpdateHelper.getColumnProperty("columnLabel", updater, name, containerStack);
		QueryDynaBean colFormat = (QueryDynaBean) this.updater.getObjectProperty(ParameterVariable, "format");

		// The first column keeps the resolved column alias, while the min and max columns build
		// their alias from the name; for a name of Age these are Age###MIN and Age###MAX.
		QueryDynaBean histoCol = createHistogramOutputParameterDto(name, alias, label, colFormat, "Min");
		retval.add(histoCol);
		
		QueryDynaBean minCol = createHistogramOutputParameterDto(name, name+"###MIN", label, colFormat, "Min");
		retval.add(minCol);
		
		QueryDynaBean maxCol = createHistogramOutputParameterDto(name, name + "###MAX", label, colFormat, "Max");
		retval.add(maxCol);
		
		
		QueryDynaBean freqFormat;
		// A count scale gives a COMMA format of width 20 with 0 decimals, and any other scale
		// gives PERCENT of width 10 with 2 decimals; the scale string itself becomes the response
		// column's histogramOutput.
		if (scale.equalsIgnoreCase("count")) {
			freqFormat = UpdateHelper.createFormatDto(updater,   "COMMA", 20, 0, false);
		} else {
			freqFormat = UpdateHelper.createFormatDto(updater,   "PERCENT", 10, 2, false);
		}
		QueryDynaBean responseCol = createHistogramOutputParameterDto(name, "###HistogramResponse###", label, freqFormat, scale);
		retval.add(responseCol);
		
		
		return retval;
	}

	/**
	 * Wraps a Number-typed Measure variable, built from the given alias, label, name and format,
	 * in a HistogramOutputParameterDto whose histogramOutput is the tag passed in (Min, Max or the
	 * scale).
	 */
	private QueryDynaBean createHistogramOutputParameterDto(String name, String alias, String label, QueryDynaBean format, String histogramOutput) {
		QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.HistogramOutputParameterDto");

		updater.setStringProperty(retval, "histogramOutput", histogramOutput);
		QueryDynaBean variable = UpdateHelper.createVariableDto(updater,  alias, null, "Number", format, label, name, false, "Measure");
		updater.setObjectProperty(retval, "variable", variable);

		return retval;
	}
}
