/*
 * Registers the per-query update listeners used when moving report queries from version 7.4 to
 * 8.2, each keyed by the fully qualified class name of a query type. Every listener receives this
 * updater, which is how the listeners reach the state kept here. That state is a bird id generator
 * tied to one report and a map from live bird ids to pluggable bird ids. The generator field stays
 * null until initBirdIdGenerator is called with the report.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to add a listener to update BIRD queries as part of the V74 to R11 update.
 * 
 *
 */
public class V74toR11ReportQueryUpdater extends ReportQueryUpdater {
    /**
     * Both versions are parsed once, when the class is loaded, and are returned by the version
     * getters.
     */
    private static final UsageVersion SOURCE_VERSION;
    private static final UsageVersion TARGET_VERSION;

    /**
     * This field is null until initBirdIdGenerator is called, so getBirdIdGenerator returns null
     * before then.
     */
    private BirdIdGenerator birdIdGenerator = null;

    // Maps live bird ids to pluggable bird ids.
    private Map<String,String> liveToPluggableMap = new HashMap<String,String>();

	
    static {
        // A static initializer cannot throw a checked exception, so the ParseException is wrapped.
        // A failed parse surfaces as an ExceptionInInitializerError the first time the class is
        // used.
        try {
            SOURCE_VERSION = UsageVersion.parseVersion("7.4");
            TARGET_VERSION = UsageVersion.parseVersion("8.2");
        } catch (ParseException pe) {
        	throw new UpdateException(pe);
        }
    }

    public V74toR11ReportQueryUpdater(ConversionHelper conversionHelper) {
        super(conversionHelper);

        //--------------------------------------------------------------
        // Bird queries...
        //--------------------------------------------------------------
        addListener("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto", new R11BirdQueryWrapperDtoUpdateListener(this));        
        // Both bird query wrapper types are handled by the same listener class, each with its own
        // instance.
        addListener("com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto", new R11BirdQueryWrapperDtoUpdateListener(this));
        
        //--------------------------------------------------------------
        // Histogram
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.HistogramQueryDto", new R11HistogramQueryDtoUpdateListener(this));

        //--------------------------------------------------------------
        // GeoSummary
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.GeoSummaryQueryDto", new R11GeoSummaryQueryDtoUpdateListener(this));

        //--------------------------------------------------------------
        // Forecast
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.ForecastQueryDto", new R11ForecastQueryDtoUpdateListener(this));
        
        //--------------------------------------------------------------
        // Boxplot
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.BoxPlotQueryDto", new R11BoxPlotQueryDtoUpdateListener(this));

        //--------------------------------------------------------------
        // Correlation Matrix
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.CorrelationMatrixQueryDto", new R11CorrelationMatrixQueryDtoUpdateListener(this));
        
        //--------------------------------------------------------------
        // Heatmap
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.HeatMapQueryDto", new R11HeatMapQueryDtoUpdateListener(this));

        //--------------------------------------------------------------
        // Regression
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.RegressionQueryDto", new R11RegressionQueryDtoUpdateListener(this));
        
        //--------------------------------------------------------------
        // RawData
        //--------------------------------------------------------------
        addListener("com.ralnoro.va.data.dto.query.RawDataQueryDto", new R11RawDataQueryDtoUpdateListener(this));
    }

    /**
     * Replaces any earlier generator, so calling this again for another report starts a new one.
     * The live-to-pluggable map is not reset here.
     */
    public void initBirdIdGenerator(SASReport report) {
        this.birdIdGenerator = new BirdIdGenerator(report);
    }
    
    @Override
    public UsageVersion getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public UsageVersion getSourceVersion() {
        return SOURCE_VERSION;
    }

    public BirdIdGenerator getBirdIdGenerator() {
        return birdIdGenerator;
    }

    /**
     * Returns the field itself rather than a copy, so entries put by one listener are seen by
     * every other listener holding this updater.
     */
    public Map<String,String> getLiveToPluggableMap() {
        return liveToPluggableMap;
    }
}
