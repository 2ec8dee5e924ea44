/*
 * Pins Converters.shouldUpdate: it is true only when the first version is numerically higher part
 * by part, so "3.10" beats "3.9" and "3.0.1" beats "3.0". It is false for equal, lower or empty
 * first versions.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update prompt's rule: a config version above the app's asks for the update. */
public class ConvertersTest {

    @Test
    public void versionsCompareByTheirNumbers() {
        assertTrue(Converters.shouldUpdate("3.1", "3.0"));
        assertTrue(Converters.shouldUpdate("3.0.1", "3.0"));
        assertTrue(Converters.shouldUpdate("10.0", "3.0"));
        assertTrue(Converters.shouldUpdate("3.10", "3.9"));
        assertFalse(Converters.shouldUpdate("3.0", "3.0"));
        assertFalse(Converters.shouldUpdate("2.9", "3.0"));
        // a config without the version
        assertFalse(Converters.shouldUpdate("", "3.0"));
    }
}
