/*
 * Tests that UpdaterRegistry finds an IUpdater by its source and target UsageVersion pair.
 * PairUpdater supplies only that pair. Each test registers instances and then looks them up with
 * versions built separately, expecting the same instance back, null for pairs never registered
 * (including reversed ones), and a null-target registration matching only a null target.
 */
package com.ralnoro.bicommon.update.impl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralnoro.bicommon.update.UpdateStatus;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class UpdaterRegistryTest {

    /** The smallest updater: it only reports its version pair. */
    private static final class PairUpdater implements IUpdater {
        /**
         * Both versions are parsed once in the constructor, and a ParseException fails the test.
         */
        private final UsageVersion source;
        private final UsageVersion target;

        PairUpdater(String source, String target) throws ParseException {
            this.source = UsageVersion.parseVersion(source);
            this.target = UsageVersion.parseVersion(target);
        }

        @Override
        public UpdateStatus getStatus() {
            // A fixed status, since lookup by version pair does not depend on it.
            return UpdateStatus.NOT_UPDATED;
        }

        @Override
        public UsageVersion getSourceVersion() {
            return source;
        }

        @Override
        public UsageVersion getTargetVersion() {
            return target;
        }
    }

    private static UsageVersion v(String s) throws ParseException {
        return UsageVersion.parseVersion(s);
    }

    @Test
    void findsUpdaterByItsVersionPair() throws ParseException {
        UpdaterRegistry<PairUpdater> registry = new UpdaterRegistry<>();
        PairUpdater r6to7 = new PairUpdater("6.4", "7.1");
        PairUpdater r7to7 = new PairUpdater("7.1", "7.1");
        registry.addUpdater(r6to7);
        registry.addUpdater(r7to7);

        // looked up with versions made separately, so the key compares by value
        assertSame(r6to7, registry.getUpdater(v("6.4"), v("7.1")));
        // A version built from numbers must equal the parsed "7.1" for this lookup to hit.
        assertSame(r7to7, registry.getUpdater(new UsageVersion(7, 1), v("7.1")));
        // a pair never added, in either order, gives null
        assertNull(registry.getUpdater(v("7.1"), v("6.4")));
        assertNull(registry.getUpdater(v("6.4"), v("7.2")));
        // A null pair gives null rather than throwing.
        assertNull(registry.getUpdater(null, null));
    }

    @Test
    void nullTargetRegistrationIsFoundWithNullTargetOnly() throws ParseException {
        UpdaterRegistry<PairUpdater> registry = new UpdaterRegistry<>();
        PairUpdater updater = new PairUpdater("7.4", "8.2");
        // The updater reports 8.2 as its target, yet it is found only under a null target, as the
        // next two assertions show.
        registry.addUpdaterNullTarget(updater);

        assertSame(updater, registry.getUpdater(v("7.4"), null));
        assertNull(registry.getUpdater(v("7.4"), v("8.2")));
    }
}
