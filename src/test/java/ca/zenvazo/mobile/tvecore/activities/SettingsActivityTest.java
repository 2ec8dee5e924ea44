/*
 * Drives the settings screen end to end under Robolectric. Each test launches Home against servers
 * started once for the class, taps a drawer item, and builds the SettingsActivity from the intent
 * that tap started. Helpers read the menu rows as formatted SettingsSubsection names, tap a row by
 * its label, and gather the screen's text so a page can be checked with contains. One test walks
 * every page while signed out and checks that the App settings switches reach the objects that
 * read them. The other signs in and exercises watch history playback, removal with undo, clearing,
 * and adding and removing an account profile.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import ca.zenvazo.lib.vidi.PlayVideoTest;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.fragments.dialogs.TVEWebAuthDialogTest;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.VidiPlayerManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.spacego.R;

import com.urbanairship.UAirship;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServers;

/** The settings screen from the drawer: its menu and each page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Every test runs against these servers, so they start once for the class rather than once
        // per test.
        AppDriver.startServers();
    }

    /** The settings screen a drawer item opens. */
    private static SettingsActivity fromDrawer(HomeActivity home, int title) {
        TVEWebAuthDialogTest.tapDrawer(home, home.getString(title));
        // Waits up to 5000 ms for the activity that Home starts, and fails early if the drawer
        // item opened anything other than the settings screen.
        final Intent intent = AppDriver.nextStarted(home, 5000);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents and does not run them, so the captured intent
        // is used to build and set up the settings activity by hand.
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // A condition that is never true makes this wait out the whole 300 ms, which gives the
        // first page's asynchronous work time to finish.
        AppDriver.pumpUntil(() -> false, 300);
        return settings;
    }

    private static ListView menu(SettingsActivity settings) {
        return (ListView) settings.findViewById(android.R.id.list);
    }

    private static List<String> rows(SettingsActivity settings) {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu(settings).getAdapter().getCount(); i++) {
            // The adapter's items are SettingsSubsection values, and formattedName gives the label
            // as shown, so tests can match rows by visible text such as "Version".
            rows.add(((SettingsSubsection) menu(settings).getAdapter().getItem(i)).formattedName(settings));
        }
        return rows;
    }

    /** Taps the menu's row, then waits for its page. */
    private static String tap(SettingsActivity settings, String row) {
        // Pops any page the previous tap pushed, so each tap starts from the menu list and not
        // from the page left open before it.
        if (settings.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            settings.onBackPressed();
        }
        // The label must match a row exactly; an unknown label gives position -1.
        final int position = rows(settings).indexOf(row);
        // With a null view, performItemClick still calls the list's item click listener for the
        // position; the id argument just repeats the position.
        menu(settings).performItemClick(null, position, position);
        AppDriver.pumpUntil(() -> false, 500);
        return AppDriver.screenTexts(settings);
    }

    private static <T extends View> T view(SettingsActivity settings, int id) {
        // The cast is unchecked, so the result takes whatever view type the caller assigns it to,
        // and a wrong type fails only at the call site.
        return (T) settings.findViewById(id);
    }

    private static boolean pushNotifications() {
        // A one-element array lets the callback hand its value out; it is read right after the
        // call, so it holds false unless the callback has already run.
        final boolean[] value = new boolean[1];
        UAirship.shared(airship -> value[0] = airship.getPushManager().getUserNotificationsEnabled());
        return value[0];
    }

    /** Robolectric's package is the resource APK alone; an installed one holds the app's classes.dex too. */
    private static void installedApkWithDex(Context context) throws Exception {
        // Builds a zip holding only an empty classes.dex entry and points the package's sourceDir
        // at it, so code that opens the installed package finds a dex entry.
        final File apk = File.createTempFile("installed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void theMenuAndItsPagesSignedOut() throws Exception {
        // The signed-out state is set on the servers before Home launches, so the app starts
        // without a session.
        StandInServers.setSignedIn(false);
        final HomeActivity home = AppDriver.launchToHome(true);
        final SettingsActivity settings = fromDrawer(home, R.string.navigation_settings);
        assertEquals(Arrays.asList("Account", "App settings", "Watch history", "About", "Contact us", "Help", "Version"),
                rows(settings));

        String page = tap(settings, "About");
        assertTrue(page, page.contains("Space GO: shows, movies and live TV from Space and Gusto.")
                && page.contains("Terms of use apply to this app.")
                && page.contains("We keep your watch history only while you are signed in."));
        page = tap(settings, "Help");
        assertTrue(page, page.contains("What is Space GO?") && page.contains("Why sign in?")
                && page.contains("Can I watch on mobile data?"));
        tap(settings, "Contact us");
        // The URL carries the version and Build.MODEL with spaces turned into '+'; for example, a
        // model named "Pixel 2" becomes "Pixel+2".
        assertEquals("http://localhost:18080/web/contact-us?version=3.0&device=" + Build.MODEL.replace(' ', '+'),
                shadowOf((WebView) view(settings, R.id.webview)).getLastLoadedUrl());
        // Must run before the Version page is opened so that the page sees the prepared package
        // when it is built.
        installedApkWithDex(settings);
        page = tap(settings, "Version");
        assertTrue(page, page.contains("v3.0 vc4349"));
        view(settings, R.id.rate_button).performClick();
        final Intent store = AppDriver.nextStarted(settings, 2000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=ca.zenvazo.spacego"));

        // While signed out, both the Account page and the Watch history page show their signed-out
        // messages instead of data.
        assertTrue(tap(settings, "Account").contains(settings.getString(R.string.settings_account_signed_out)));
        assertTrue(tap(settings, "Watch history").contains(settings.getString(R.string.watch_history_not_logged_in)));

        // each stored choice, read back by the code that uses it
        tap(settings, "App settings");
        // This is the baseline before any toggle: cellular and captions are off and push is on.
        final VideoPlayerPreferences player = VidiPlayerManager.getInstance().getVideoPlayerPreferences();
        assertFalse(player.isCellularAllowed() || player.isCaptioningEnabled());
        assertTrue(pushNotifications());
        // Each switch is clicked once. Turning off wifi-only is what allows cellular, so the
        // switch and isCellularAllowed are inverted.
        for (int id : new int[] {R.id.settings_wifi_only, R.id.settings_closed_captions, R.id.settings_push_notifications,
                R.id.settings_autoplay}) {
            view(settings, id).performClick();
        }
        assertTrue(player.isCellularAllowed() && player.isCaptioningEnabled());
        assertFalse(pushNotifications());
        assertFalse(PrefManager.getAutoPlay(settings));
        // Opening the page again rebuilds it from stored values, so the unchecked switches show
        // that the choices were saved and not just left in the old views.
        tap(settings, "App settings");
        assertFalse(((CompoundButton) view(settings, R.id.settings_wifi_only)).isChecked()
                || ((CompoundButton) view(settings, R.id.settings_autoplay)).isChecked());
    }

    private static RecyclerView history(SettingsActivity settings) {
        return view(settings, R.id.watch_history_recycler);
    }

    /** The view of the dialog shown under the tag, once it is up. */
    private static View dialog(SettingsActivity settings, String tag) {
        final DialogFragment[] dialog = new DialogFragment[1];
        // Polls for up to 5000 ms until the fragment with the tag exists and has created its view.
        // It searches the framework fragment manager, not the support one.
        assertTrue(tag, AppDriver.pumpUntil(() -> (dialog[0] = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag(tag)) != null && dialog[0].getView() != null, 5000));
        return dialog[0].getView();
    }

    @Test
    public void watchHistoryAndProfilesSignedIn() throws Exception {
        // Signs in on the servers, then waits up to 10 s for the client to report a session before
        // anything is posted.
        StandInServers.setSignedIn(true);
        final HomeActivity home = AppDriver.launchToHome(true);
        assertTrue(AppDriver.pumpUntil(() -> UserDALClient.getInstance().isLoggedIn(), 10000));
        // what the user watched elsewhere, as the player's undo records it
        UserDALClient.getInstance().postWatchHistory(1111L, 1111L, 600, 1320, null);
        UserDALClient.getInstance().postWatchHistory(1112L, 1112L, 300, 1320, null);
        // Puts the device on wifi before a thumbnail is tapped to start playback.
        PlayVideoTest.onNetwork(ConnectivityManager.TYPE_WIFI);

        SettingsActivity settings = fromDrawer(home, R.string.settings_nav_watch_history);
        // settings is reassigned later, so the lambdas capture this copy that never changes.
        final SettingsActivity watchHistory = settings;
        assertTrue(AppDriver.pumpUntil(() -> history(watchHistory).getChildCount() == 2, 10000));
        String page = AppDriver.screenTexts(settings);
        assertTrue(page, page.contains("Launch Day") && page.contains("Drift"));
        history(settings).getChildAt(0).findViewById(R.id.episode_thumbnail).performClick();
        // Playback is slower to start than a page change, so this wait allows up to 15 s.
        final Intent played = AppDriver.nextStarted(settings, 15000);
        assertNotNull(played);
        assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());

        // remove one, then undo
        final float watched = UserDALClient.getInstance().getSecondsWatched(1112L);
        history(settings).getChildAt(0).findViewById(R.id.remove_button).performClick();
        dialog(settings, "WatchHistoryRemoveVideoConfirmationDialog").findViewById(R.id.accept).performClick();
        assertTrue(AppDriver.pumpUntil(() -> history(watchHistory).getChildCount() == 1, 10000));
        final View[] undo = new View[1];
        // Waits for the snackbar's action view to exist and be shown before clicking it.
        assertTrue(AppDriver.pumpUntil(() -> (undo[0] = watchHistory.findViewById(
                android.support.design.R.id.snackbar_action)) != null && undo[0].isShown(), 5000));
        undo[0].performClick();
        assertTrue(AppDriver.pumpUntil(() -> history(watchHistory).getChildCount() == 2, 10000));
        // A delta of 0 demands that undo restores exactly the same seconds watched.
        assertEquals(watched, UserDALClient.getInstance().getSecondsWatched(1112L), 0);

        // remove all
        shadowOf(settings).clickMenuItem(R.id.menu_item_clear_history);
        dialog(settings, "WATCH_HISTORY_REMOVE_ALL_VIDEOS").findViewById(R.id.accept).performClick();
        // Clearing everything replaces the list with the empty-history message, so the test waits
        // for that text rather than a child count.
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.screenTexts(watchHistory)
                .contains(watchHistory.getString(R.string.watch_history_empty)), 10000));

        // the account's profiles: add one, then remove it
        settings = fromDrawer(home, R.string.navigation_settings);
        page = tap(settings, "Account");
        // While signed in, the Account page shows the sign-in provider and the user's name.
        assertTrue(page, page.contains("Signed in with standin") && page.contains("standin-user-1"));
        view(settings, R.id.settings_account_add_profile).performClick();
        final View add = dialog(settings, "AddProfileDialog");
        ((EditText) add.findViewById(R.id.profile_entry)).setText("Kids");
        add.findViewById(R.id.accept).performClick();
        final ListView profiles = view(settings, R.id.settings_account_profiles);
        // After the add there are two profiles, and the new one comes first.
        assertTrue(AppDriver.pumpUntil(() -> profiles.getCount() == 2, 10000));
        assertEquals("Kids", profiles.getItemAtPosition(0));
        // Calls the long-click listener directly with a null view; position 0 is the "Kids"
        // profile just added.
        profiles.getOnItemLongClickListener().onItemLongClick(profiles, null, 0, 0);
        dialog(settings, "RemoveProfileConfirmationDialog").findViewById(R.id.accept).performClick();
        assertTrue(AppDriver.pumpUntil(() -> profiles.getCount() == 1, 10000));
        assertEquals("standin-user-1", profiles.getItemAtPosition(0));
    }
}
