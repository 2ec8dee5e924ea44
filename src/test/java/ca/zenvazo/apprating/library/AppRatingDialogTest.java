/*
 * Drives the rating prompt in a launched app and checks what each button leaves in the "appRating"
 * preferences, along with the manager's thresholds and its count resets. Before each test the
 * manager singleton is rebuilt through reflection, and the preferences are read straight from the
 * application. Each choice shows a fresh dialog, clicks a button and pumps until the dialog is
 * gone, so every assertion sees the state that click wrote.
 */
package ca.zenvazo.apprating.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rating prompt and the counts its manager keeps in the "appRating" preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppRatingDialogTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Robolectric keeps statics across a class's tests: the manager is made again for this test's application. */
    @Before
    public void manager() throws Exception {
        // Clearing the static field makes init build a new manager, which reads the stored version
        // and counts again.
        final Field instance = AppRatingManager.class.getDeclaredField("appRatingManger");
        instance.setAccessible(true);
        instance.set(null, null);
        AppRatingManager.init(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appRating", 0);
    }

    private static Object threshold(String name) throws Exception {
        final Field field = AppRatingManager.class.getDeclaredField(name);
        field.setAccessible(true);
        // The field's value is turned into text, so callers can join several thresholds into one
        // string.
        return field.get(AppRatingManager.getInstance()).toString();
    }

    /** Shows the prompt on the screen and taps one of its buttons. */
    private static void choose(Activity activity, int button) {
        final AppRatingDialog dialog = new AppRatingDialog();
        dialog.show(activity.getFragmentManager(), AppRatingDialog.TAG);
        // The dialog's view exists only after the looper is pumped; clicking before that would
        // find no button.
        AppDriver.pumpUntil(() -> dialog.getView() != null, 2000);
        dialog.getView().findViewById(button).performClick();
        AppDriver.pumpUntil(() -> !dialog.isAdded(), 2000);
    }

    @Test
    public void eachChoiceLeavesItsStateWithTheConfiguredThresholds() throws Exception {
        final HomeActivity home = AppDriver.launchToHome(true);
        assertEquals(1, prefs().getInt("appLaunchCount", 0));
        // Joined in field order, the three thresholds read "5 3 360": launch count, event count,
        // then elapsed seconds.
        assertEquals("5 3 360", threshold("minAppLaunchCount") + " " + threshold("minEventCount") + " "
                + threshold("minElapsedTimeSeconds"));

        final long before = System.currentTimeMillis();
        choose(home, R.id.neutral_button);
        assertEquals("remindMe", prefs().getString("appRatingState", null));
        // Remind me starts the launch count over from 0 and stamps a request time no earlier than
        // the click.
        assertEquals(0, prefs().getInt("appLaunchCount", -1));
        assertTrue(prefs().getLong("lastRequest", 0) >= before);

        choose(home, R.id.negative_button);
        assertEquals("never", prefs().getString("appRatingState", null));

        choose(home, R.id.positive_button);
        assertEquals("rated", prefs().getString("appRatingState", null));
        // The rate choice opens the store listing for the app's package; nextStarted waits up to
        // two seconds for that intent.
        final Intent store = AppDriver.nextStarted(home, 2000);
        assertEquals("market://details?id=ca.zenvazo.spacego", store.getDataString());
    }

    @Test
    public void rateOnADeviceWithoutAStoreKeepsTheChoice() {
        final HomeActivity home = AppDriver.launchToHome(true);
        // With activity checking on, starting an intent that nothing resolves fails, as on a
        // device without a store, yet the state must still become "rated".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(home, R.id.positive_button);
        assertEquals("rated", prefs().getString("appRatingState", null));
    }

    @Test
    public void countsResetOnANewVersionAndWhenTheAppGoesToTheBackground() throws Exception {
        prefs().edit().putInt("versionCode", 4348).putInt("appLaunchCount", 7).putInt("eventCount", 4)
                .putLong("lastRequest", 123).commit();
        // Running init again over the seeded older version code makes the manager store 4349 and
        // zero all three counts.
        manager();
        assertEquals(4349, prefs().getInt("versionCode", 0));
        assertEquals("0 0 0", prefs().getInt("appLaunchCount", -1) + " " + prefs().getInt("eventCount", -1) + " "
                + prefs().getLong("lastRequest", -1));

        prefs().edit().putInt("appLaunchCount", 2).putInt("eventCount", 2).commit();
        AppRatingManager.getInstance().setResetOnBackground(true);
        AppRatingManager.getInstance().activityStarted();
        AppRatingManager.getInstance().activityStopped();
        // Going to the background with reset on clears only the event count, so the seeded "2 2"
        // becomes "2 0".
        assertEquals("2 0", prefs().getInt("appLaunchCount", -1) + " " + prefs().getInt("eventCount", -1));
    }
}
