/*
 * Holds the per-type listeners that move report query beans from version 6.4 to 7.1, keyed by
 * fully qualified DTO type name strings; each listener is given this updater and calls back into
 * its property helpers. It also carries a correlationMatrix flag: isCorrelationMatrix(report,
 * cacheName) can work it out from a report's data definitions, setCorrelationMatrix stores it, and
 * the listener registered for RegressionQueryDto reads it through isCorrelationMatrix(), so the
 * flag must be set before that listener runs.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.List;

public class R6toR7ReportQueryUpdater extends ReportQueryUpdater {

	private final static UsageVersion SOURCE_VERSION;
	private final static UsageVersion TARGET_VERSION;
	static {
		// Both versions are parsed once at class load; a ParseException is rethrown as
		// UpdateException, so class initialization fails instead of leaving the versions unset.
		try {
			SOURCE_VERSION = UsageVersion.parseVersion("6.4");
			TARGET_VERSION = UsageVersion.parseVersion("7.1");
		} catch (ParseException e) {
			throw new UpdateException(e);
		}
	}
	/**
	 * Starts false, so regression queries are left alone until a caller sets it.
	 */
	protected boolean correlationMatrix =false;
	
	public R6toR7ReportQueryUpdater(ConversionHelper conversionHelper) {
		super(conversionHelper);
		addListener("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto", new R7HistogramQueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto", new R7RawDataQueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto", new R7BoxPlotQueryDtoUpdateListener(this));
		// The plain and box plot bird wrapper types get separate instances of the same listener
		// class, so both are converted the same way.
		addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R7BirdQueryWrapperDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R7BirdQueryWrapperDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.parameter.CategoryRankParameterDto", new R7CategoryRankParameterDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto", new R7SummaryQueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.GeoSummaryQueryDto", new R7GeoSummaryQueryDtoUpdateListener(this));
		// RegressionQueryDto is routed to the correlation matrix listener, which acts only when
		// correlationMatrix is true.
		addListener("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto", new R7CorrelationMatrixQueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto", new R7HeatMapQueryDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.parameter.VariableDto", new R7VariableDtoUpdateListener(this));
		addListener("com.ralnoro.biv.dataprovider.dto.query.HierarchyDto", new R7HierarchyDtoUpdateListener(this));
	}

	@Override
	public UsageVersion getTargetVersion() {
		return TARGET_VERSION;
	}

	@Override
	public UsageVersion getSourceVersion() {
		return SOURCE_VERSION;
	}
	/**
	 * Determine if the table in this report is a correlation matrix.
	 * 
	 * @param report the report to inspect
	 * @param cacheName the name of the child data definition to look for
	 * @return true if a child data definition with that name has the pluggable query
	 *         resource '/correlationmatrix'
	 */
	public boolean isCorrelationMatrix(SASReport report, String cacheName ) {
		// Only two levels are searched: the report's top-level definitions and the children of
		// those that are ParentDataDefinition, so a top-level definition is never matched by name.
		// The break leaves only the inner loop, but retval stays true once set. A null report or a
		// null list yields false.
		boolean retval=false;
	
		if ( report != null ) {
			List<DataDefinition> parentDdf = report.getDataDefinitions().getDataDefinitionList();
			if ( parentDdf != null ) {
				for ( DataDefinition df : parentDdf ) { 
					if (df instanceof ParentDataDefinition ) {
						List<DataDefinition> cdfs = ((ParentDataDefinition) df ).getDataDefinitionList();
						if ( cdfs != null ) {
							for (DataDefinition cdf : cdfs ) {
								if (cdf.getName().equals(cacheName)) {	
									PluggableQuery pqi = cdf.getPluggableQuery();
									if ( pqi != null ) {
										if (pqi.getResource().equals("/correlationmatrix")) {
											retval=true;
											break;
										}
									}
								}
							}
						}	
					}
				}
			} 
		}
		return retval;
	}
	/**
	 * Returns the stored flag only; it does not inspect any report.
	 */
	public boolean isCorrelationMatrix() {
		return correlationMatrix;
	}
	public void setCorrelationMatrix(boolean correlationMatrix) {
		this.correlationMatrix = correlationMatrix;
	}
	
	

}
