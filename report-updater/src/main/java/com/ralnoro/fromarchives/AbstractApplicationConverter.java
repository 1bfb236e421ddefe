package com.ralnoro.fromarchives;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.Map;

/**
 * Abstract application converter.
 *
 */
public abstract class AbstractApplicationConverter implements ApplicationConverterInterface {

    /**
     * getClass() names the logger after the concrete subclass, not this abstract class.
     */
    protected final ReportLogger logger = new ReportLogger(getClass().getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean convert(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        // With no version, nothing is converted and the report counts as successfully converted.
        if (version == null) {
            return true;
        }
        // Only these seven versions start the chain. Any other string, including V51 to V62, falls
        // through every block and returns true unchanged.
        final boolean isV63 = V63.equals(version);
        final boolean isV64 = V64.equals(version);
        final boolean isV71 = V71.equals(version);
        final boolean isV72 = V72.equals(version);
        final boolean isV73 = V73.equals(version);
        final boolean isV74 = V74.equals(version);
        final boolean isV82 = V82.equals(version);

        // The blocks fall through cumulatively: each runs for its own version and every older one.
        // A 6.3 report goes through every step in order, 63to63, 63to64, 64to64, ... 74to82,
        // 82to82, while an 8.2 report runs only 82to82. Within a block, the same-version step
        // always runs before the upgrade step. When adding a version, add its flag to every later
        // condition.
        if (isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 63 to 64");
            // A false from any step ends the chain at once. Later steps do not run, and earlier
            // steps may already have changed the report.
            if (!convert_63to63(V63, report, reportCaches)) {
                return false;
            }

            if (!convert_63to64(V63, report, reportCaches)) {
                return false;
            }
        }
        if (isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 64 to 71");
            // Each step receives the constant of the version the report has reached, not the
            // version originally passed in.
            if (!convert_64to64(V64, report, reportCaches)) {
                return false;
            }
            if (!convert_64to71(V64, report, reportCaches)) {
                return false;
            }
        }

        if (isV71 || isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 71 to 72");
            if (!convert_71to71(V71, report, reportCaches)) {
                return false;
            }
            if (!convert_71to72(V71, report, reportCaches)) {
                return false;
            }
        }
        if (isV72 || isV71 || isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 72 to 73");
            if (!convert_72to72(V72, report, reportCaches)) {
                return false;
            }
            if (!convert_72to73(V72, report, reportCaches)) {
                return false;
            }
        }
        if (isV73 || isV72 || isV71 || isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 73 to 74");
            if (!convert_73to73(V73, report, reportCaches)) {
                return false;
            }
            if (!convert_73to74(V73, report, reportCaches)) {
                return false;
            }
        }
        if (isV74 || isV73 || isV72 || isV71 || isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 74 to 82");
            if (!convert_74to74(V74, report, reportCaches)) {
                return false;
            }
            if (!convert_74to82(V74, report, reportCaches)) {
                return false;
            }
        }
        // 8.2 is the last version, so it gets only a same-version step and no upgrade.
        if (isV82 || isV74 || isV73 || isV72 || isV71 || isV64 || isV63) {
            logger.debug(MessageHolder.getLogPrefix() + "Converting from 82 to 82");
            if (!convert_82to82(V82, report, reportCaches)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Convert method for version V 63 to 63.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_63to63(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        // Every step defaults to doing nothing and reporting success, so a subclass overrides only
        // the steps its application needs.
        return true;
    }

    /**
     * Convert method for version V 63 to 64.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_63to64(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 64 to 64.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_64to64(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 64 to 71.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_64to71(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 71 to 71.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_71to71(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 72 to 72.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_72to72(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 71 to 72.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_71to72(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 73 to 73.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_73to73(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 72 to 73.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_72to73(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 74 to 74.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_74to74(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 73 to 74.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_73to74(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 82 to 82.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_82to82(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

    /**
     * Convert method for version V 74 to 82.
     *
     * @param version
     * @param report
     * @param reportCaches
     * @return
     * @throws ApplicationConverterException
     */
    public boolean convert_74to82(final String version, final SASReport report, final Map<String, byte[]> reportCaches) throws ApplicationConverterException {
        return true;
    }

}
