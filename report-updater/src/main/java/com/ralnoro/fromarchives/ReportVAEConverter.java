package com.ralnoro.fromarchives;

import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.R11toR11.R11toR11ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R5toR5.R5toR5ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R5toR6.R5toR6ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R6toR6.R6toR6ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R6toR7.R6toR7ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R7toR7.R7toR7ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R7toR8.R7toR8ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R8toR8.R8toR8ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R8toR9.R8toR9ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R9toR9.R9toR9ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.R9toV74.R9toV74ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.ReportQueryUpdater;
import com.ralnoro.bicommon.update.impl.report.V74toR11.V74toR11ReportQueryUpdater;
import com.ralnoro.bicommon.update.imple.report.V74toV74.V74toV74ReportQueryUpdater;
import com.ralnoro.bireport.models.SASReport;

import java.util.Map;

/**
 * This VAEConverter converts the report between versions using the matching
 * report query updater.
 */
public class ReportVAEConverter extends AbstractApplicationConverter {

    /**
     * Each conversion below builds a new ConversionHelper and a new query updater on every call;
     * this class keeps nothing between calls.
     */
    @Override
    public String getApplication() {
        return "VAE Converter for Report";
    }

    /**
     * Convert a 6.3 report into a 6.3 report.
     * 
     * @see AbstractApplicationConverter#convert_63to63(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_63to63(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // Same-version steps still run an updater. 6.3 reports pair with the R5 updaters.
        ReportQueryUpdater rqu = new R5toR5ReportQueryUpdater(conversionHelper);
        // The same updater is passed both as receiver and as argument. The source and target
        // versions are fixed strings, the version parameter is not used, and the result of
        // promotePQIReport is returned as is.
        return rqu.promotePQIReport(report, reportCaches, rqu, "6.3", "6.3");
    }

    /**
     * Convert a 6.3 report into a 6.4 report.
     * 
     * @see AbstractApplicationConverter#convert_63to64(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_63to64(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // R5toR6 covers the 6.3 to 6.4 step.
        ReportQueryUpdater rqu = new R5toR6ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "6.3", "6.4");
    }

    /**
     * Convert a 6.4 report into a 6.4 report.
     * 
     * @see AbstractApplicationConverter#convert_64to64(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_64to64(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 6.4 reports pair with the R6 updaters.
        ReportQueryUpdater rqu = new R6toR6ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "6.4", "6.4");
    }

    /**
     * Convert a 6.4 report into a 7.1 report
     * 
     * @see AbstractApplicationConverter#convert_64to71(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_64to71(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // R6toR7 covers 6.4 to 7.1. ReportDefaultConverter has its own 6.4 to 7.1 step that
        // changes sparkline binning.
        ReportQueryUpdater rqu = new R6toR7ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "6.4", "7.1");
    }

    /**
     * Convert a 7.1 report to a 7.1 report.
     * 
     * @see AbstractApplicationConverter#convert_71to71(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_71to71(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 7.1 reports pair with the R7 updaters.
        ReportQueryUpdater rqu = new R7toR7ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.1", "7.1");
    }

    /**
     * Convert a v7.1 report into a v7.2 report.
     * 
     * @see AbstractApplicationConverter#convert_71to72(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_71to72(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // R7toR8 covers 7.1 to 7.2. ReportDefaultConverter's 7.1 to 7.2 step separately moves
        // title styles and reorders crosstab sorts.
        ReportQueryUpdater rqu = new R7toR8ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.1", "7.2");
    }

    /**
     * Convert a v7.2 report into a v7.2 report.
     * 
     * @see AbstractApplicationConverter#convert_72to72(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_72to72(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 7.2 reports pair with the R8 updaters.
        ReportQueryUpdater rqu = new R8toR8ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.2", "7.2");
    }

    /**
     * Convert a v7.2 report into a v7.3 report. Upgrades from 7.2 reports.  
     * 
     * @see AbstractApplicationConverter#convert_72to73(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_72to73(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // R8toR9 covers 7.2 to 7.3.
        ReportQueryUpdater rqu = new R8toR9ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.2", "7.3");
    }

    /**
     * Convert a v7.3 report into a v7.3 report. Upgrades from 7.3 reports.
     *  
     * @see AbstractApplicationConverter#convert_73to73(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_73to73(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 7.3 reports pair with the R9 updaters.
        ReportQueryUpdater rqu = new R9toR9ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.3", "7.3");
    }

    /**
     * Convert a v7.3 report into a v7.4 report. Upgrades from 7.3 reports.
     *  
     * @see AbstractApplicationConverter#convert_73to74(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_73to74(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // After 7.3 the updater names switch from R numbers to V74. R9toV74 covers 7.3 to 7.4.
        ReportQueryUpdater rqu = new R9toV74ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.3", "7.4");
    }
/**
 * Convert a v7.4 report into a v7.4 report. Upgrades from 7.4 reports.
 *  
 * @see AbstractApplicationConverter#convert_74to74(String, SASReport,
 *      Map<String, byte[]>)
 */
    @Override
    public boolean convert_74to74(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 7.4 reports use the V74 updater on both sides.
        ReportQueryUpdater rqu = new V74toV74ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.4", "7.4");
    }
    /**
     * Convert a v7.4 report into a v8.2 report. Up versions from 7.4 reports.
     *  
     * @see AbstractApplicationConverter#convert_74to82(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_74to82(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // The 7.4 to 8.2 step uses V74toR11, so 8.2 reports pair with the R11 updaters below.
        ReportQueryUpdater rqu = new V74toR11ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "7.4", "8.2");
    }


    /**
     * Convert a v8.2 report into a v8.2 report. Upgrades from 8.2 reports.
     *  
     * @see AbstractApplicationConverter#convert_82to82(String, SASReport,
     *      Map<String, byte[]>)
     */
    @Override
    public boolean convert_82to82(String version, SASReport report,
            Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        ConversionHelper conversionHelper = new ConversionHelper();
        // 8.2 reports pair with the R11 updaters.
        ReportQueryUpdater rqu = new R11toR11ReportQueryUpdater(conversionHelper);
        return rqu.promotePQIReport(report, reportCaches, rqu, "8.2", "8.2");
    }
}
