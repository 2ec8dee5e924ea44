/*
 * Starts SplashActivity and follows it to the next screen while the servers' versions, the served
 * config and the device's connectivity change. Before each test both versions are set to the same
 * value, config edits are cleared and the session is reset, so every start loads everything again.
 * The public helpers poll either the framework fragment manager for a showing dialog or the
 * shadow's queues of started activities. goesOn answers the opt-in terms screen when it appears,
 * then returns the class name of the screen that follows. The tests cover session and no-session
 * starts, forced and recommended updates, an offline start, a refused config with retry, and a
 * relaunch after data expires in the background.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.optinlibrary.activities.OptInActivity;
import ca.zenvazo.spacego.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServers;

/** Start-up, the update prompt and the connection errors, from the launcher on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Before
    public void freshStart() {
        // Equal versions mean no update prompt; tests show that ("3.1", "3.0") gives a recommended
        // update and ("3.1", "3.1") a forced one.
        StandInServers.setVersions("3.0", "3.0");
        StandInServers.setConfigEdit(null);
        // SessionManager keeps its state across tests in the same process, and resetting it makes
        // the splash run its full load.
        SessionManager.getInstance().reset();
    }

    public static Dialog dialog(Activity activity, String tag) {
        final DialogFragment[] shown = new DialogFragment[1];
        // Waits up to 30 s for the tagged fragment to exist with a dialog that is actually
        // showing, not just created.
        assertTrue(tag, AppDriver.pumpUntil(() -> (shown[0] = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(tag)) != null && shown[0].getDialog() != null && shown[0].getDialog().isShowing(), 30000));
        return shown[0].getDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next screen the splash opens: the opt-in terms (for a result) or Home. */
    public static Intent next(Activity splash) {
        final Intent[] next = new Intent[1];
        assertTrue(AppDriver.pumpUntil(() -> {
            // The opt-in screen is started for a result, so that queue is checked first; otherwise
            // the next plain start, such as Home, is taken.
            final ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
            next[0] = forResult != null ? forResult.intent : shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        }, 30000));
        return next[0];
    }

    /** Where the splash goes on to after the terms, given this answer from their screen, if it asks. */
    public static String goesOn(Activity splash, Intent termsIntent, int resultCode, Intent result) {
        // next() removes the intent from its queue, so a caller that already took it passes it in
        // as termsIntent.
        Intent next = termsIntent != null ? termsIntent : next(splash);
        if (next.getComponent().getClassName().equals(OptInActivity.class.getName())) {
            // Clears earlier starts so that the following next(splash) sees only what the splash
            // starts in reply to the result.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Delivers the given answer to the splash as the result of the opt-in screen.
            shadowOf(splash).receiveResult(next, resultCode, result);
            next = next(splash);
        }
        return next.getComponent().getClassName();
    }

    static String goesOn(Activity splash) {
        // Cancels the terms, which is the answer used when a test does not care about them.
        return goesOn(splash, null, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void startsToHomeAndWithASessionStraightToHome() {
        final HomeActivity home = AppDriver.launchToHome(true);
        // After startup the content manager holds two networks, each with a parent collection, and
        // the channel code lookup resolves.
        assertEquals(2, ContentManager.getInstance().getNetworks().size());
        for (Network network : ContentManager.getInstance().getNetworks()) {
            assertNotNull(ContentManager.getInstance().getParentCollectionForNetwork(network));
        }
        assertNotNull(ContentManager.getInstance().getChannelAffiliateFromChannelCode("SPACEE"));
        // Home shows its tabs a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.screenTexts(home).contains("Latest Episodes\nAll Shows\nClips\nMovies\n"), 10000));

        // Clears the starts from the first launch so the next started activity belongs to the
        // second splash.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The first start's session is still held, so create() alone is enough for the splash to
        // start Home and finish.
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class, AppDriver.launcherIntent()).create().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forcedUpdateOnlyOpensTheStore() {
        StandInServers.setVersions("3.1", "3.1");
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final Dialog update = dialog(splash.get(), "UPDATE_DIALOG");
        assertEquals("This version of Space GO is no longer supported. Please update.", text(update, R.id.dialog_text));
        // A forced update hides the neutral and negative buttons, which leaves only the button
        // that opens the store.
        assertEquals(View.GONE, update.findViewById(R.id.neutral_button).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.negative_button).getVisibility());
        update.findViewById(R.id.positive_button).performClick();
        assertTrue(splash.get().isFinishing());
        assertTrue(AppDriver.nextStarted(splash.get(), 1000).getDataString().endsWith("details?id=ca.zenvazo.spacego"));
        // closing cancels the initialization, which gives its permit back on the main thread
        splash.pause().stop().destroy();
        // Gives the main thread a second to run the cancellation.
        AppDriver.pumpUntil(() -> false, 1000);
    }

    @Test
    public void recommendedUpdateDontRemindIsRemembered() {
        StandInServers.setVersions("3.1", "3.0");
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final Dialog update = dialog(splash.get(), "UPDATE_DIALOG");
        assertEquals("A new version of Space GO is available.", text(update, R.id.dialog_text));
        assertEquals(splash.get().getString(R.string.update_neutral_button), text(update, R.id.neutral_button));
        assertEquals(splash.get().getString(R.string.update_negative_button), text(update, R.id.negative_button));
        // Choosing the negative button lets the start continue, past the terms, to Home.
        update.findViewById(R.id.negative_button).performClick();
        assertEquals(HomeActivity.class.getName(), goesOn(splash.get()));

        // the next start (a new process) goes to Home without asking
        SessionManager.getInstance().reset();
        // The versions still differ, so reaching Home here depends on that choice having been
        // stored.
        AppDriver.launchToHome(true);
    }

    @Test
    public void startedOfflineGoesOnWhenTheNetworkIsBack() {
        final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored later in the test.
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device appear offline to the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final Dialog loss = dialog(splash.get(), "network_dialog");
        assertEquals(splash.get().getString(R.string.internet_loss_title), text(loss, R.id.title));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network info alone sends no notice, so the connectivity broadcast is what
        // tells the waiting splash.
        splash.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(HomeActivity.class.getName(), goesOn(splash.get()));
    }

    @Test
    public void refusedConfigShowsTheErrorAndTryAgainReloads() {
        // With OptInConfiguration removed from the served config, the start fails with the
        // connection error.
        StandInServers.setConfigEdit(root -> root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration")
                .remove("OptInConfiguration"));
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        final AlertDialog error = (AlertDialog) dialog(splash.get(), "connection_error_dialog");
        assertEquals(splash.get().getString(R.string.connection_error), shadowOf(error).getMessage().toString());

        // the optional Settings section left out does not stop the start
        StandInServers.setConfigEdit(root -> root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration")
                .remove("Settings"));
        // Try again reloads the config, now edited only to drop Settings, and the start goes on.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), goesOn(splash.get()));
    }

    @Test
    public void dataTimeoutInTheBackgroundRelaunchesTheApp() {
        final ActivityController<SplashActivity> splash = AppDriver.startSplash();
        // The Home intent is built now, while the splash is still alive, so Home can be set up by
        // hand.
        final Intent homeIntent = new Intent(splash.get(), HomeActivity.class);
        assertEquals(HomeActivity.class.getName(), goesOn(splash.get()));
        // Robolectric does not run started activities, so Home is built from that intent.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        splash.pause().stop().destroy();
        home.pause().stop();

        // DataInvalidationTimeoutMinutes (360) in the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(361));
        // Coming back after the timeout, Home finishes and starts the splash instead of showing
        // stale data.
        home.restart().resume();
        assertTrue(home.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), AppDriver.nextStarted(home.get(), 1000).getComponent().getClassName());
        // which loads everything again, on to Home
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(HomeActivity.class.getName(), goesOn(AppDriver.startSplash().get()));
    }
}
