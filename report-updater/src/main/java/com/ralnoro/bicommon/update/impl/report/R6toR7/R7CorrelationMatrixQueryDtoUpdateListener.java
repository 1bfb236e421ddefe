/*
 * Turns a regression query bean into a CorrelationMatrixQueryDto, but only on a cross-version
 * update and only when the updater's correlationMatrix flag is true; otherwise the bean stays as
 * it was. The conversion sets the new type, attaches a freshly built list of five output parameter
 * beans as outputParameters and records the change in the version history. The public constants
 * supply the output role names and the column names used by those beans.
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

public class R7CorrelationMatrixQueryDtoUpdateListener implements IReportQueryUpdateListener {
	/**
	 * The PROPERTY_ values are written into each output bean's correlationMatrixOutput field to
	 * say which result that bean carries.
	 */
	public  static final String PROPERTY_ABS_CORR = "AbsCorrelation";
	public static final String PROPERTY_X_NAME = "XName";
	public static final String PROPERTY_Y_NAME = "YName";
	public static final String PROPERTY_X_LABEL = "XLabel";
	public static final String PROPERTY_Y_LABEL = "YLabel";
	public static final String PROPERTY_IS_MATRIX = "isMatrix";
	/**
	 * The CORRELATION_ values become the name, label and alias of each output variable.
	 */
	public static final String CORRELATION_X_AXIS_NAME= "measureListX";
	public static final String CORRELATION_X_AXIS_COLUMN= "xColumn";
	public static final String CORRELATION_Y_AXIS_NAME= "measureListY";
	public static final String CORRELATION_Y_AXIS_COLUMN= "yColumn";
	public static final String CORRELATION_RESPONSE_COLUMN= "correlation";

	
	private R6toR7ReportQueryUpdater updater;

	public R7CorrelationMatrixQueryDtoUpdateListener(R6toR7ReportQueryUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean,
			String oldTableName, String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {

		// The flag is not computed here; it must already be set on the shared updater, for example
		// from isCorrelationMatrix(report, cacheName).
		if(!sourceVersion.equals(shippingVersion) && updater.isCorrelationMatrix()) {
			bean.setFinalTypeName("com.ralnoro.va.data.dto.query.CorrelationMatrixQueryDto");
			List<VaeDynaBean> correlationMatrixOutputParamList = createCorrelationMatrixOutputParameterDto();
	    	updater.setObjectProperty(bean, "outputParameters", correlationMatrixOutputParamList);
		
			VersionHistoryUtils.addTransform(report, sourceVersion.toString(), shippingVersion.toString(), "", 
					" update createCorrelationMatrixOutputParameterDto, set outputParameters",
					"R7CorrelationMatrixQueryDtoUpdateListener");
		}
		
	}
	/**
	 * List order is correlation value, X name, X label, Y name, Y label; every entry is a new
	 * CorrelationMatrixOutputParameterDto holding one variable.
	 */
	private List<VaeDynaBean> createCorrelationMatrixOutputParameterDto(){
		List<VaeDynaBean> correlationMatrixOutputParamList = new ArrayList<>();
		QueryDynaBean variable;
		
		// Both format beans are built once and shared: formatMeasure by the numeric correlation
		// variable, formatCategory by all four string variables.
		QueryDynaBean formatCategory = UpdateHelper.createFormatDto(updater, "$", -1, -1, false);
		QueryDynaBean formatMeasure = UpdateHelper.createFormatDto(updater, "COMMA", 20, 4, false);

		QueryDynaBean outCorr = updater.createBean("com.ralnoro.va.data.dto.parameter.CorrelationMatrixOutputParameterDto");
		// The correlation value is the only Number variable and the only one using the COMMA
		// format; the same string, correlation, is passed for all three of its name arguments.
		variable = UpdateHelper.createVariableDto(updater, CORRELATION_RESPONSE_COLUMN, null, "Number", formatMeasure, CORRELATION_RESPONSE_COLUMN, CORRELATION_RESPONSE_COLUMN, false, "Measure");
		updater.setObjectProperty(outCorr, "variable", variable);
		updater.setStringProperty(outCorr, "correlationMatrixOutput", PROPERTY_ABS_CORR);
		correlationMatrixOutputParamList.add(outCorr);

		QueryDynaBean outXName = updater.createBean("com.ralnoro.va.data.dto.parameter.CorrelationMatrixOutputParameterDto");
		// The X name output is a String variable but carries the Measure role, while the label
		// outputs use Category.
		variable = UpdateHelper.createVariableDto(updater, CORRELATION_X_AXIS_COLUMN, null, "String", formatCategory, CORRELATION_X_AXIS_COLUMN, CORRELATION_X_AXIS_COLUMN, false, "Measure");
		updater.setObjectProperty(outXName, "variable", variable);
		updater.setStringProperty(outXName, "correlationMatrixOutput", PROPERTY_X_NAME);
		correlationMatrixOutputParamList.add(outXName);
		
		QueryDynaBean outXLabel = updater.createBean("com.ralnoro.va.data.dto.parameter.CorrelationMatrixOutputParameterDto");
		// The X label output uses measureListX for each name argument, together with the Category
		// role.
		variable = UpdateHelper.createVariableDto(updater, CORRELATION_X_AXIS_NAME, null, "String", formatCategory, CORRELATION_X_AXIS_NAME, CORRELATION_X_AXIS_NAME, false, "Category");
		updater.setObjectProperty(outXLabel, "variable", variable);
		updater.setStringProperty(outXLabel, "correlationMatrixOutput", PROPERTY_X_LABEL);
		correlationMatrixOutputParamList.add(outXLabel);
		
		QueryDynaBean outYName = updater.createBean("com.ralnoro.va.data.dto.parameter.CorrelationMatrixOutputParameterDto");
		// The Y outputs mirror the X ones: yColumn with Measure for the name, and measureListY
		// with Category for the label.
		variable = UpdateHelper.createVariableDto(updater, CORRELATION_Y_AXIS_COLUMN, null, "String", formatCategory, CORRELATION_Y_AXIS_COLUMN, CORRELATION_Y_AXIS_COLUMN, false, "Measure");		
		updater.setObjectProperty(outYName, "variable", variable);
		updater.setStringProperty(outYName, "correlationMatrixOutput", PROPERTY_Y_NAME);
		correlationMatrixOutputParamList.add(outYName);

		QueryDynaBean outYLabel = updater.createBean("com.ralnoro.va.data.dto.parameter.CorrelationMatrixOutputParameterDto");
		variable = UpdateHelper.createVariableDto(updater, CORRELATION_Y_AXIS_NAME, null, "String", formatCategory, CORRELATION_Y_AXIS_NAME, CORRELATION_Y_AXIS_NAME, false, "Category");		
		updater.setObjectProperty(outYLabel, "variable", variable);
		updater.setStringProperty(outYLabel, "correlationMatrixOutput", PROPERTY_Y_LABEL);
		correlationMatrixOutputParamList.add(outYLabel);
		
		return correlationMatrixOutputParamList;
	}
}
