package ca.zenvazo.mobile.tvecore.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import standin.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        // signed in, the provider's postal code is used and the channels play
        StandInServers.setSignedIn(true);
        final HomeActivity home = AppDriver.launchToHome(true);
        final View drawer = home.findViewById(R.id.live_drawer_container);
        final JsonArray spaceEast = schedule("SPACEE");
        final String onNow = "On now\n" + spaceEast.get(0).getAsJsonObject().get("Name").getAsString() + "\n";
        final String upNext = "Up next\n" + spaceEast.get(1).getAsJsonObject().get("Name").getAsString() + "\n";
        boolean ok = PostalCodeFragmentTest.pump(() -> AppDriver.screenTexts(home).contains(onNow)
                && AppDriver.screenTexts(home).contains(upNext), 15000);
        System.out.println("DBG " + onNow + upNext + " drawer vis " + drawer.getVisibility() + "\n" + AppDriver.screenTexts(home) + "\n" + PrefManager.getLastStateLiveTVDrawer(home));
        assertTrue(ok);

        // the channel's item plays its live stream
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        View item = findText(drawer, onNow.split("\n")[1]);
        while (item.getParent() != drawer.findViewById(R.id.view_container)) {
            item = (View) item.getParent();
        }
        item.performClick();
        PostalCodeFragmentTest.pump(() -> false, 8000);
        for (android.app.Dialog dd : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { StringBuilder sb = new StringBuilder(); collect(dd.getWindow().getDecorView(), sb); System.out.println("DBG shown " + dd + " " + dd.isShowing() + " " + sb); }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DBG dialog " + d + " " + (d == null ? "" : d.isShowing() + " " + AppDriver.screenTexts(home)));
        if (d != null) { StringBuilder sb = new StringBuilder(); System.out.println("DBG dialog texts " + (d instanceof android.support.v7.app.AlertDialog) + " " + (d instanceof android.app.AlertDialog)); 
          collect(d.getWindow().getDecorView(), sb); System.out.println("DBG " + sb); }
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
        PostalCodeFragmentTest.pump(() -> false, 3000);
        assertEquals(View.GONE, next.findViewById(R.id.live_drawer_container).getVisibility());
    }

    static void collect(View v, StringBuilder sb) { if (v instanceof TextView) sb.append(((TextView) v).getText()).append("|"); if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb); }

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
