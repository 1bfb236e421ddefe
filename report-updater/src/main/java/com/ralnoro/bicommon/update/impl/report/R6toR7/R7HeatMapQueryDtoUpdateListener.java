/*
 * Upgrades a heat map query from R6 to R7 by building the HeatMapOutputParameterDto list that R7
 * keeps in outputParameters, and only when the source and shipping versions differ. For x and y it
 * adds a value entry plus min and max entries. For weight it adds either the existing weight
 * variable or a frequency measure made up for the purpose. A transform is then recorded in the
 * report's version history.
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
 * This class updates report queries from R6 to R7
 */
public class R7HeatMapQueryDtoUpdateListener implements IReportQueryUpdateListener {
	/**
	 * Bean accessor and factory shared by the helpers; it is set once by the constructor.
	 */
	private R6toR7ReportQueryUpdater updater = null;

	public R7HeatMapQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean heatMapQuerybean, String oldTableName,
			String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		if (!sourceVersion.equals(shippingVersion)) {
			List<VaeDynaBean> outParams = new ArrayList<VaeDynaBean>();
			// The wrapper bean is the last element of containerStack.
			QueryDynaBean heatMapQueryWrapperBean = containerStack.get(containerStack.size() - 1);
			addLabelToParametersAndCreateOutputParam(outParams, heatMapQueryWrapperBean, heatMapQuerybean, containerStack);
			updater.setBeanListProperty(heatMapQuerybean, "outputParameters", outParams); //$NON-NLS-1$
			// change version
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "",
					"addLabelToParametersAndCreateOutputParam (for x, y, weight), set to outputParameters", "R7HeatMapQueryDtoUpdateListener");

		}
	}

	//
	// helper method
	//
	private void addLabelToParametersAndCreateOutputParam(List<VaeDynaBean> outputParams, QueryDynaBean queryWrapperBean,
			QueryDynaBean heatMapQueryBean, List<QueryDynaBean> containerStack) {
		// The order of these calls fixes the order of outputParameters: x entries, then y entries,
		// then weight.
		addLabelToParamAndcreateOutParam(outputParams, queryWrapperBean, heatMapQueryBean, "x", containerStack);
		addLabelToParamAndcreateOutParam(outputParams, queryWrapperBean, heatMapQueryBean, "y", containerStack);
		addLabelToParamAndcreateOutParam(outputParams, queryWrapperBean, heatMapQueryBean, "weight", containerStack);

	}

	/**
	 * Appends output parameters for one attribute of the query. A present x or y adds three
	 * entries: a value entry, a min entry and a max entry. A present weight adds one entry. An
	 * absent weight adds a frequency entry, and an absent x or y adds nothing. Example: x variable
	 * "Sales" adds xValue(Sales), xMin with alias "Sales###MIN" and xMax with alias "Sales###MAX",
	 * and both min and max keep name and label "Sales".
	 */
	public void addLabelToParamAndcreateOutParam(List<VaeDynaBean> outParams, QueryDynaBean bean, VaeDynaBean queryDto, String paramAttName,
			List<QueryDynaBean> containerStack) {
		// The bean is created before the null check but is added to the list only when the
		// parameter exists.
		QueryDynaBean heatMapOut = updater.createBean("com.ralnoro.va.data.dto.parameter.HeatMapOutputParameterDto");
		QueryDynaBean param = (QueryDynaBean) updater.getBeanProperty(queryDto, paramAttName);
		if (param != null) {
			QueryDynaBean var = (QueryDynaBean) updater.getBeanProperty(param, "variable");
			var = UpdateHelper.createVariableDto(updater, var);

			// The converted variable is forced to the R7 VariableDto type name.
			var.setTypeName("com.ralnoro.va.data.dto.parameter.VariableDto");
			// The value entry's format bean is handed to both the min and max entries so they
			// display alike.
			QueryDynaBean format = (QueryDynaBean) updater.getBeanProperty(var, "format");
			String name = updater.getStringProperty(var, "name");
			updater.setObjectProperty(heatMapOut, "variable", var);
			if ("x".equals(paramAttName) || "y".equals(paramAttName)) {
				// Example: "x" becomes "xValue" and "y" becomes "yValue".
				String heatMapOutputStr = paramAttName + "Value";
				updater.setStringProperty(heatMapOut, "heatMapOutput", heatMapOutputStr);
			}
			else if ("weight".equals(paramAttName)) {
				String heatMapOutputStr = "Weight";
				updater.setStringProperty(heatMapOut, "heatMapOutput", heatMapOutputStr);
			}
			outParams.add(heatMapOut);

			if ("x".equals(paramAttName) || "y".equals(paramAttName)) {

				String vizColName = name + "###MIN";
				String outColName = name;
				String outLabel = name;
				String outAlias = vizColName;
				VaeDynaBean outParm = createHeatMapOutputParameterDto(outColName, outLabel, outAlias, format);
				updater.setStringProperty(outParm, "heatMapOutput", paramAttName + "Min");
				outParams.add(outParm);

				vizColName = name + "###MAX";
				outColName = name;
				outLabel = name;
				outAlias = vizColName;
				outParm = createHeatMapOutputParameterDto(outColName, outLabel, outAlias, format);
				updater.setStringProperty(outParm, "heatMapOutput", paramAttName + "Max");
				outParams.add(outParm);
			}
		}

		else if ("weight".equals(paramAttName) && (param == null)) {
			// we need to add weight to the ouput param if it doesn't exist
			String outColName = "frequencyAggr";
			String outLabel = "Frequency";
			String outAlias = "FREQUENCY_COUNT";
			// The made-up frequency weight uses name "frequencyAggr", alias "FREQUENCY_COUNT",
			// label "Frequency" and a COMMA format with length 20 and precision 0.
			QueryDynaBean format = UpdateHelper.createFormatDto(updater, "COMMA", 20, 0, false);
			VaeDynaBean outParm = createHeatMapOutputParameterDto(outColName, outLabel, outAlias, format);
			String heatMapOutputStr = "Weight";
			updater.setStringProperty(outParm, "heatMapOutput", heatMapOutputStr);
			outParams.add(outParm);
		}
	}

	/**
	 * Wraps a new variable, built by UpdateHelper.createVariableDto from the given alias, format,
	 * label and name together with the fixed values "Number" and "Measure", in a new
	 * HeatMapOutputParameterDto. The caller then sets heatMapOutput.
	 */
	private VaeDynaBean createHeatMapOutputParameterDto(String name, String label, String alias, QueryDynaBean format) {
		QueryDynaBean retval = updater.createBean("com.ralnoro.va.data.dto.parameter.HeatMapOutputParameterDto");
		QueryDynaBean variable = UpdateHelper.createVariableDto(updater, alias, null, "Number", format, label, name, false, "Measure");
		updater.setObjectProperty(retval, "variable", variable);
		return retval;
	}

}
