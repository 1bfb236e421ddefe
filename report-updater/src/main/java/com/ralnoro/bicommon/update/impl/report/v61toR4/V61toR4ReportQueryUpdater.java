/*
 * Registers update listeners for serialized query objects with the ReportQueryUpdater base and
 * reports 6.1 as the source version and 6.2 as the target version. Listeners are keyed by fully
 * qualified class name strings, and each one receives this updater. readJson turns a query JSON
 * string into a generic map and hands it to V61PropertyTypeHelper, which returns the TypedValue
 * given back to the base class.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.TypedValue;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.util.UsageVersion;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class V61toR4ReportQueryUpdater extends ReportQueryUpdater{
	
	private static final UsageVersion SOURCE_VERSION;
	private static final UsageVersion TARGET_VERSION;
	
	static {
		// Both versions are parsed once when the class loads; a ParseException is rethrown as the
		// unchecked UpdateException, so a failed parse surfaces as a class initialization error.
		try {
			SOURCE_VERSION = UsageVersion.parseVersion("6.1");
			TARGET_VERSION = UsageVersion.parseVersion("6.2");
		} catch (ParseException e) {
			throw new UpdateException(e);
		}		
	}
	
	@Override
	public UsageVersion getTargetVersion() {
		return TARGET_VERSION;
	}
	
	@Override
	public UsageVersion getSourceVersion() {
		return SOURCE_VERSION;
	}
	
	public V61toR4ReportQueryUpdater(ConversionHelper conversionHelper) {
		super(conversionHelper);
        // Each query DTO class name gets its own R4QueryDtoUpdateListener instance, and all of
        // them share this updater.
        addListener("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.NumRowsQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto", new R4QueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto", new R4QueryDtoUpdateListener(this));
        // The variable, bird wrapper and extra-properties DTOs each get a listener of their own
        // type instead of the shared query listener.
        addListener("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto", new R4VariableDtoUpdateListener(this));
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R4BirdQueryWrapperDtoUpdateListener(this));
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R4BoxPlotBirdQueryWrapperDtoUpdateListener(this));
        addListener("com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto", new R4VaeQueryExtraPropertiesDtoUpdateListener(this));
	}

	/**
	 * The outermost container is the last element of the stack. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	public QueryDynaBean getTopLevelObject(List<QueryDynaBean> containerStack) {
		return containerStack.get(containerStack.size()-1);
	}

	/**
	 * One helper per updater instance; readJson is its only user here.
	 */
	private V61PropertyTypeHelper propertyTypeHelper = new V61PropertyTypeHelper();
	@Override
	protected TypedValue readJson(ObjectMapper mapper, String jsonString)
			throws IOException {
		// The anonymous TypeReference keeps the generic Map<String, Object> type, so Jackson
		// builds a plain map rather than a bean; an IOException from malformed JSON reaches the
		// caller unchanged.
		Map<String, Object> map = mapper.readValue(jsonString,
				new TypeReference<Map<String, Object>>() {
				});
		return propertyTypeHelper.addFullTypeInformation(map);
	}

}
