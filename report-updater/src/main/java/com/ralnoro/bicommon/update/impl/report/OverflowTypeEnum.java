package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

/**
 * Enum class for the overflow values used for layout containers.
 * The VA string-values are all upper-case, while the R10 string-based
 * values are all lower-case.  This enum is used by the
 * R10LayoutConverter when converting layout containers.
 */
public enum OverflowTypeEnum {
    /**
     * Constant names are the upper-case VA strings that getOverflowTypeEnum accepts; the text
     * argument is the lower-case R10 value that toString() returns.
     */
    SCROLL("scroll"),
    STACK("stack"),
    GROW("grow"),
    FIT("fit"),
    PRECISION("precision");

    private final String text;

    private OverflowTypeEnum(final String text){
        this.text = text;
    }

    /**
     * Returns the OverflowTypeEnum if the passed in string matches the
     * upper-case name of one of the enum values.
     * If no match, then return null.
     *
     * @param overflowStr String representation of the overflow type
     * @return OverflowTypeEnum if matching or null
     */
    public static OverflowTypeEnum getOverflowTypeEnum(String overflowStr){
        OverflowTypeEnum retval = null;

        if(overflowStr != null) {
            // Matching is exact and case-sensitive, so "scroll" returns null just like an unknown
            // value; only null input is logged and reported as an error.
            switch (overflowStr) {
                case "SCROLL":
                    retval = SCROLL;
                    break;
                case "STACK":
                    retval = STACK;
                    break;
                case "GROW":
                    retval = GROW;
                    break;
                case "FIT":
                    retval = FIT;
                    break;
                case "PRECISION":
                    retval = PRECISION;
                    break;
                default:
                    break;
            }
        } else {
            String msg = "passed-in OverflowEnum string was null";
            ReportLogger log = new ReportLogger(OverflowTypeEnum.class.getName());
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(null, msg);
        }
        return retval;
    }

    /**
     * Returns the lower-case R10 value, so toString() and name() differ for every constant.
     */
    @Override
    public String toString(){
        return text;
    }
}
