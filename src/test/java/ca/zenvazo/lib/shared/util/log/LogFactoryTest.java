/*
 * Checks that a logger from LogFactory writes each of its five calls to Android's log at the
 * matching level, and that a log event accepts only levels 0 to 4.
 */
package ca.zenvazo.lib.shared.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ca.zenvazo.lib.shared.exception.BMInvalidArgumentException;
import ca.zenvazo.mobile.tvecore.AppDriver;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The shared log: each call reaches Android's log at its level, and only the levels 0 (verbose) to 4 (error) exist. */
@RunWith(RobolectricTestRunner.class)
public class LogFactoryTest {

    @Test
    public void eachCallReachesTheAndroidLogAtItsLevel() {
        final Log log = LogFactory.newInstance("LogFactoryTest");
        log.v("v");
        log.d("d");
        log.i("i");
        log.w("w");
        log.e("e", new IllegalStateException("cause"));
        // Entries can land after the calls return, so the test pumps until all five are present
        // before reading them.
        assertTrue(AppDriver.pumpUntil(() -> ShadowLog.getLogsForTag("LogFactoryTest").size() == 5, 5000));
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogFactoryTest");
        final int[] levels = {android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO,
                android.util.Log.WARN, android.util.Log.ERROR};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
        }
        // The error line carries a prefix ending in ")" before the text, and the thrown cause
        // travels with the entry.
        assertTrue(logs.get(4).msg.endsWith(") e"));
        assertEquals("cause", logs.get(4).throwable.getMessage());
    }

    @Test
    public void levelsOutsideZeroToFourAreRefused() {
        final Set<LogTarget> targets = Collections.singleton(new ConsoleLogTarget());
        // Level 4 is the top edge and is kept as given; 5 and -1, one step past each end, throw
        // BMInvalidArgumentException.
        assertEquals(4, new DefaultLogEvent("t", 4, "m", null, new Date(), null, targets).getLevel());
        assertThrows(BMInvalidArgumentException.class, () -> new DefaultLogEvent("t", 5, "m", null, new Date(), null, targets));
        assertThrows(BMInvalidArgumentException.class, () -> new DefaultLogEvent("t", -1, "m", null, new Date(), null, targets));
    }
}
