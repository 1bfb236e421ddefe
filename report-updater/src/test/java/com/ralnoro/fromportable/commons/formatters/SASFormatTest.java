/*
 * Tests SASFormat's lookup of a currency code and a number of decimal digits by locale string. A
 * listed locale gives its own values, while an unlisted locale, another spelling or null gives no
 * code and two digits.
 */
package com.ralnoro.fromportable.commons.formatters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class SASFormatTest {

    @Test
    void listedLocaleGivesItsCurrencyCodeAndPrecision() {
        assertEquals("KWD", SASFormat.getCurrencySymbol("ar_KW"));
        assertEquals(3, SASFormat.getCurrencyPrecision("ar_KW"));
        assertEquals("JPY", SASFormat.getCurrencySymbol("ja_JP"));
        assertEquals(0, SASFormat.getCurrencyPrecision("ja_JP"));
        assertEquals("CHF", SASFormat.getCurrencySymbol("de_CH"));
        assertEquals(2, SASFormat.getCurrencyPrecision("de_CH"));
    }

    @Test
    void unlistedOrNullLocaleGivesNoCodeAndTwoDigits() {
        // no fallback to the language ("de") and no other spelling ("en-GB")
        assertNull(SASFormat.getCurrencySymbol("de_BE"));
        assertNull(SASFormat.getCurrencySymbol("en-GB"));
        // ja_XX shares its language with ja_JP, whose precision is 0, but still gets the default
        // of 2.
        assertEquals(2, SASFormat.getCurrencyPrecision("ja_XX"));
        assertNull(SASFormat.getCurrencySymbol(null));
        assertEquals(2, SASFormat.getCurrencyPrecision(null));
        // listed in the code table only: the precision is the default
        assertEquals("IRR", SASFormat.getCurrencySymbol("fa"));
        assertEquals(2, SASFormat.getCurrencyPrecision("fa"));
    }
}
