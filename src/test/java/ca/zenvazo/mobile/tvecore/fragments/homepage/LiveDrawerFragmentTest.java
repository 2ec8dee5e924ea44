/*
 * Checks the live drawer on Home against the schedule the local server serves. onNowAndNext
 * fetches a four-hour window of a channel's schedule and words its first two items the way the
 * drawer does, and the test waits for the screen to show that text. It then plays the first drawer
 * item and opens the full schedule. Finally, it checks that collapsing the drawer from the toolbar
 * is saved in PrefManager and honoured by the next HomeActivity. The shadows from CastManagerTest
 * supply the Play Services and cast environment the playback step runs in.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.lib.vidi.PlayVideoTest;
import ca.zenvazo.lib.vidi.player.cast.CastManagerTest;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.NavigatorActivity;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.spacego.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import standin.StandInServers;

/** J11: the live drawer on Home, what each channel airs now and next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastManagerTest.PlayServices.class, CastManagerTest.Framework.class, CastManagerTest.Sessions.class})
public class LiveDrawerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** What the stand-in's schedule has the channel air at the time and next, as the drawer words it. */
    static String[] onNowAndNext(String channel, OffsetDateTime at) throws Exception {
        // 'xxx' always writes the offset as +00:00, never as Z.
        final DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
        // The times are URL-encoded because a '+' left raw in a query string is read as a space.
        final URL url = new URL("http://localhost:" + AppDriver.PORT + "/vcms/destinations/space_android/platforms/android/channelAffiliates/"
                + channel + "/schedules?StartTime=" + URLEncoder.encode(iso.format(at), "UTF-8")
                + "&EndTime=" + URLEncoder.encode(iso.format(at.plusHours(4)), "UTF-8"));
        // Try-with-resources closes the stream even when parsing fails.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            final JsonArray items = new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("Items");
            // Item 0 is taken as on now and item 1 as up next. Fewer than two items makes get(1)
            // throw.
            return new String[] {"On now\n" + items.get(0).getAsJsonObject().get("Name").getAsString() + "\n",
                    "Up next\n" + items.get(1).getAsJsonObject().get("Name").getAsString() + "\n"};
        }
    }

    @Test
    public void theDrawerShowsWhatIsOnAndNextAndPlaysAChannel() throws Exception {
        // signed in, the provider's postal code is used and the channels play
        StandInServers.setSignedIn(true);
        final HomeActivity home = AppDriver.launchToHome(true);
        final View drawer = home.findViewById(R.id.live_drawer_container);
        // Taken in UTC; the instant is the same in any zone, and the query carries the offset.
        final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        // as the schedule is now, or a minute ago should a programme have ended meanwhile
        final String[][] expected = {onNowAndNext("SPACEE", now), onNowAndNext("SPACEE", now.minusMinutes(1))};
        // Either snapshot matching passes, within 15000 ms. && binds tighter than ||, so each
        // on-now and up-next pair must match together.
        assertTrue(HomeDriver.until(() -> {
            final String texts = AppDriver.screenTexts(home);
            return texts.contains(expected[0][0]) && texts.contains(expected[0][1])
                    || texts.contains(expected[1][0]) && texts.contains(expected[1][1]);
        }, 15000));

        // Space East's item plays its live stream, on a device with Play Services (no cast session) and the location permission
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final View item = ((ViewGroup) drawer.findViewById(R.id.view_container)).getChildAt(0);
        item.performClick();
        // player(home) finds the player the click started, and the video_metadata extra on its
        // intent says whether the stream is live.
        final VideoMetadata live = PlayVideoTest.player(home).getIntent().getParcelableExtra("video_metadata");
        assertTrue(live.isLive());

        home.findViewById(R.id.live_drawer_schedule_button).performClick();
        // The schedule button starts another activity, and its intent carries the flag to go
        // straight to the schedule.
        final Intent schedule = AppDriver.nextStarted(home, 5000);
        assertTrue(schedule.getBooleanExtra("BUNDLE_SCHEDULE_GOTO", false));

        // closed from the toolbar, the drawer stays closed on the next Home until opened there
        shadowOf(home).clickMenuItem(R.id.action_live_tv);
        // The drawer was open, so the toolbar action collapses it, and that state is saved.
        assertEquals(NavigatorActivity.DrawerState.COLLAPSED, PrefManager.getLastStateLiveTVDrawer(home));
        // A fresh HomeActivity, which has to read the saved state instead of inheriting it.
        final HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The condition is never true, so this only pumps for 4000 ms, letting any late opening of
        // the drawer show up before the GONE check.
        HomeDriver.until(() -> false, 4000);
        assertEquals(View.GONE, next.findViewById(R.id.live_drawer_container).getVisibility());
        shadowOf(next).clickMenuItem(R.id.action_live_tv);
        assertTrue(HomeDriver.until(() -> next.findViewById(R.id.live_drawer_container).getVisibility() == View.VISIBLE, 5000));
        // Opening the drawer from the toolbar saves EXPANDED again.
        assertEquals(NavigatorActivity.DrawerState.EXPANDED, PrefManager.getLastStateLiveTVDrawer(next));
    }
}
