package com.ralnoro.fromarchives;

import com.ralnoro.bireport.models.SASReport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Interface for defining the application converters.
 *
 */
public interface ApplicationConverterInterface {

    /**
     * Report version 5.1 constant.
     */
    public static final String V51 = "5.1";

    /**
     * Report version 5.2 constant.
     */
    public static final String V52 = "5.2";

    /**
     * Report version 6.1 constant.
     */
    public static final String V61 = "6.1";

    /**
     * Report version 6.2 constant.
     */
    public static final String V62 = "6.2";

    /**
     * Report version 6.3 constant.
     */
    public static final String V63 = "6.3";

    /**
     * Report version 6.4 constant.
     */
    public static final String V64 = "6.4";

    /**
     * Report version 7.1 constant.
     */
    public static final String V71 = "7.1";

    /**
     * Report version 7.2 constant.
     */
    public static final String V72 = "7.2";

    /**
     * Report version 7.3 constant.
     */
    public static final String V73 = "7.3";

    /**
     * Report version 7.4 constant.
     */
    public static final String V74 = "7.4";

    /**
     * Report version 8.2 constant.
     */
    public static final String V82 = "8.2";

    /**
     * Static method for returning all the implementations of this interface.
     *
     * @return
     */
    public static List<ApplicationConverterInterface> getImplementation() {
        // Each call builds new converter instances. The returned list is fixed-size, so add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList(
                new ReportDefaultConverter(),
                new ReportVAEConverter()
        );
    }

    /**
     * Returns the application for which the converter converts the report.
     *
     * @return
     */
    public String getApplication();

    /**
     * Convert the report.
     *
     * @param version The current report version.
     * @param report Report object.
     * @param reportCaches A map with all the caches of the report.
     * @return true if the convert was successful, otherwise false.
     */
    public boolean convert(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException;

}
