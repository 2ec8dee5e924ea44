package ca.zenvazo.mobile.tvecore.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.NavigatorActivity;
import ca.zenvazo.mobile.tvecore.fragments.liveschedule.PostalCodeFragmentTest;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.spacego.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** J11: the live drawer on Home, what each channel airs now and next. */
@RunWith(RobolectricTestRunner.class)
public class LiveDrawerFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** The channel's programmes from now on, asked of the stand-in schedule directly. */
    static JsonArray schedule(String channel) throws Exception {
        final DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
        final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        final URL url = new URL("http://localhost:" + AppDriver.PORT + "/vcms/destinations/space_android/platforms/android/channelAffiliates/"
                + channel + "/schedules?StartTime=" + URLEncoder.encode(iso.format(now), "UTF-8")
                + "&EndTime=" + URLEncoder.encode(iso.format(now.plusHours(4)), "UTF-8"));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("Items");
        }
    }

    @Test
    public void theDrawerShowsWhatIsOnAndNextAndPlaysAChannel() throws Exception {
        final HomeActivity home = AppDriver.launchToHome(true);
        final View drawer = home.findViewById(R.id.live_drawer_container);
        PostalCodeFragmentTest.enterPostalCode(drawer, "K1A");
        final JsonArray spaceEast = schedule("SPACEE");
        final String onNow = "On now\n" + spaceEast.get(0).getAsJsonObject().get("Name").getAsString() + "\n";
        final String upNext = "Up next\n" + spaceEast.get(1).getAsJsonObject().get("Name").getAsString() + "\n";
        assertTrue(AppDriver.screenTexts(home), AppDriver.pumpUntil(() -> AppDriver.screenTexts(home).contains(onNow)
                && AppDriver.screenTexts(home).contains(upNext), 15000));

        // the channel's item plays its live stream
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View item = findText(drawer, onNow.split("\n")[1]);
        while (item.getParent() != drawer.findViewById(R.id.view_container)) {
            item = (View) item.getParent();
        }
        item.performClick();
        final Intent player = AppDriver.nextStarted(home, 15000);
        assertNotNull("no player started", player);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        home.findViewById(R.id.live_drawer_schedule_button).performClick();
        final Intent schedule = AppDriver.nextStarted(home, 5000);
        assertTrue(schedule.getBooleanExtra("BUNDLE_SCHEDULE_GOTO", false));

        // closed from the toolbar, the drawer stays closed on the next Home
        shadowOf(home).clickMenuItem(R.id.action_live_tv);
        assertEquals(NavigatorActivity.DrawerState.COLLAPSED, PrefManager.getLastStateLiveTVDrawer(home));
        final HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppDriver.pumpUntil(() -> false, 3000);
        assertEquals(View.GONE, next.findViewById(R.id.live_drawer_container).getVisibility());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
