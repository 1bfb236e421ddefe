/*
 * Checks that message keys resolve to English texts with their arguments filled in, and that every
 * key of the enum has a text that is not blank.
 */
package com.ralnoro.bicommon.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessageUtilsTest {

    @Test
    void makeMessageFillsTheBundleTextWithTheArguments() {
        // The two arguments appear in order at the end of the bundle text, so the placeholders are
        // filled positionally.
        assertEquals("An unexpected error occurred while the report was converted: "
                + "java.lang.IllegalStateException: no body",
                MessageUtils.makeMessage(L10nMessages.UNEXPECTED_SPECIFIC_EXCEPTION_THROWN_TXT, Locale.ENGLISH,
                        "java.lang.IllegalStateException", "no body"));
        assertEquals("No CAS mapping was found for the data source /Data/Sales. The default mapping is used.",
                MessageUtils.makeMessage(L10nMessages.NO_FIND_MAPPING_TXT, Locale.ENGLISH, "/Data/Sales"));
        // no arguments, and a null locale means the default locale
        assertEquals("Frequency", MessageUtils.makeMessage(L10nMessages.FREQUENCY_TXT, null));
    }

    @Test
    void everyMessageKeyHasATextInTheBundle() {
        for (L10nMessages message : L10nMessages.values()) {
            // The bundle key is the constant's toString(); name() only labels a failure, so the
            // two may differ.
            String text = RB.getStringResource(message.toString(), Locale.ENGLISH);
            assertFalse(text.isBlank(), message.name());
        }
    }
}
