/*
 * Feeds deep links to IntentActivity and checks the intents it starts, all through open(), which
 * builds the activity and drains AppDriver.nextStarted into a list. target() expects the screen
 * plus Home launched beneath it with CLEAR_TASK, home() expects Home alone, and json() builds the
 * urlencoded JSON form of a link. Under NAME_ASCENDING the order is coldStart, linkForAnother,
 * linkForms, linksThatDo and nullIntent, so only the first test sees SessionManager inactive.
 * Renaming a test can change which one meets the cold start.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Deep links into IntentActivity (J17); the cold start runs first, the others find the app running. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntentActivityTest {

    /**
     * The app's own scheme and host; each link form appends its path and query to this.
     */
    private static final String APP = "zenvazo://ca.zenvazo.spacego/";

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Opens the link and returns the screens it started, the last started first. */
    public static List<Intent> open(Intent link) {
        final IntentActivity activity = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        final List<Intent> started = new ArrayList<>();
        // The first wait is long enough to cover a cold start's initialization, and each later
        // wait is short. The first null ends the loop, so the list holds everything started in
        // that one burst.
        for (Intent next = AppDriver.nextStarted(activity, 30000); next != null;
                next = AppDriver.nextStarted(activity, 300)) {
            started.add(next);
        }
        return started;
    }

    static List<Intent> open(String uri) {
        // A string is wrapped in an ACTION_VIEW intent with the parsed URI as its data.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The urlencoded JSON form of a link. */
    public static String json(String pkg, String type, String extras) throws Exception {
        // For type "media" with extras {"id":13}, this builds
        // {"type":"deeplink","type_extras":{"deeplink_package":pkg,"deeplink_type":"media","deeplink_extras":{"id":13}}}
        // and then URL-encodes it so it fits in one path segment. extras is spliced in as it is,
        // so it must already be valid JSON.
        return URLEncoder.encode("{\"type\":\"deeplink\",\"type_extras\":{\"deeplink_package\":\"" + pkg
                + "\",\"deeplink_type\":\"" + type + "\",\"deeplink_extras\":" + extras + "}}", "UTF-8");
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The target, with Home under it in a new task. */
    private static Intent target(String uri, Class<?> screen) {
        final List<Intent> started = open(uri);
        // The link is passed as the assertion message, so a failure names the link. Index 0 is the
        // last intent started, so the target must come after Home.
        assertEquals(uri, 2, started.size());
        assertScreen(screen, started.get(0));
        assertScreen(HomeActivity.class, started.get(1));
        // The CLEAR_TASK flag on Home's intent puts Home at the bottom of a fresh task, under the
        // target.
        assertTrue((started.get(1).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return started.get(0);
    }

    private static Intent home(String uri) {
        final List<Intent> started = open(uri);
        // Links that only change Home must start exactly one screen.
        assertEquals(uri, 1, started.size());
        assertScreen(HomeActivity.class, started.get(0));
        return started.get(0);
    }

    @Test
    public void coldStartInitializesThenOpensTheLink() {
        // No session exists before the first link in this JVM, so the link itself has to
        // initialize the app.
        assertFalse(SessionManager.getInstance().isActive());
        final Intent show = target(APP + "media?id=11", ShowPageActivity.class);
        assertTrue(SessionManager.getInstance().isActive());
        assertEquals(11L, show.getLongExtra("ShowPageActivity.mMediaId", 0));

        final ShowPageActivity page = Robolectric.buildActivity(ShowPageActivity.class, show).setup().get();
        // Building the show page from the started intent, and waiting until its progress hides and
        // the show's name is on screen, shows that the initialized session can also load data.
        assertTrue(AppDriver.pumpUntil(() -> page.findViewById(R.id.sp_progress).getVisibility() != View.VISIBLE
                && AppDriver.screenTexts(page).contains("Orbit Station"), 20000));
    }

    @Test
    public void linkFormsOpenTheirScreens() throws Exception {
        assertEquals(1111L, target(APP + "content?id=1111", ContentDetailActivity.class)
                .getLongExtra("CONTENT", 0));
        // With play=true the last intent started is the video player itself; the time value is not
        // checked here.
        assertScreen(VideoPlayerActivity.class, open(APP + "content?id=1211&play=true&time=30").get(0));
        // In the second scheme the screen name sits in the host position, and the link still
        // reaches the same screen.
        assertEquals(12L, target("spacego://media?id=12", ShowPageActivity.class)
                .getLongExtra("ShowPageActivity.mMediaId", 0));

        // This collection path has an extra segment before "collection". Home must get pid as the
        // parent collection and id as the nested one.
        Intent home = home(APP + "spacego/collection?id=103&pid=100");
        assertEquals(100L, home.getLongExtra("BUNDLE_SHOW_PARENT_COLLECTION", 0));
        assertEquals(103L, home.getLongExtra("BUNDLE_SHOW_NESTED_COLLECTION", 0));
        final HomeActivity homePage = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertTrue(AppDriver.pumpUntil(() -> {
            // Each poll idles the main looper 50 ms so that posted pager work runs. The pager and
            // its adapter are checked before the current page's title is read, and that title must
            // be Clips.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            final ViewPager pager = homePage.findViewById(R.id.viewpager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                    && "Clips".contentEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        }, 10000));
        // A collection link without pid must still give Home the parent collection 100.
        assertEquals(100L, home(APP + "collection?id=101").getLongExtra("BUNDLE_SHOW_PARENT_COLLECTION", 0));

        // The url parameter is URL-encoded, so the & inside it is not taken as a parameter of the
        // link. It must come back decoded, with both of its query parameters intact.
        assertEquals("https://www.space.example/about?a=1&b=2", target(APP + "web?url="
                + URLEncoder.encode("https://www.space.example/about?a=1&b=2", "UTF-8"), WebViewActivity.class)
                .getStringExtra("BUNDLE_URL"));

        final String intent = APP + "intent/";
        // The JSON form carries the same id, and it must reach the same ShowPageActivity and extra
        // as the path form.
        assertEquals(13L, target(intent + json("ca.zenvazo.spacego", "media", "{\"id\":13}"),
                ShowPageActivity.class).getLongExtra("ShowPageActivity.mMediaId", 0));
        assertEquals(1311L, target(intent + json("ca.zenvazo.spacego", "content",
                "{\"id\":1311,\"launchVideo\":false,\"seekTime\":0}"), ContentDetailActivity.class)
                .getLongExtra("CONTENT", 0));
        // A JSON collection link behaves like the path form and opens only Home, with the nested
        // id taken from "id".
        assertEquals(201L, home(intent + json("ca.zenvazo.spacego", "collection",
                "{\"id\":201,\"pid\":200}")).getLongExtra("BUNDLE_SHOW_NESTED_COLLECTION", 0));
        assertEquals("https://www.space.example/faq", target(intent + json("ca.zenvazo.spacego", "web",
                "{\"url\":\"https://www.space.example/faq\"}"), WebViewActivity.class).getStringExtra("BUNDLE_URL"));

        // A website video URL with a numeric vid opens ContentDetailActivity for that id.
        assertEquals(1112L, target("https://www.space.example/video?vid=1112", ContentDetailActivity.class)
                .getLongExtra("CONTENT", 0));
        home = home("https://www.gusto.example/schedule");
        // A schedule page opens Home on the schedule with a Network whose affiliate name is GUSTO,
        // read from the Serializable extra.
        assertTrue(home.getBooleanExtra("BUNDLE_SCHEDULE_GOTO", false));
        assertEquals("GUSTO", ((Network) home.getSerializableExtra("BUNDLE_SCHEDULE_TARGET_NETWORK"))
                .getChannelAffiliateName());
    }

    @Test
    public void linkForAnotherAppOpensItOrItsStorePage() throws Exception {
        final String other = "ca.zenvazo.other";
        // While the named package is not installed, the link becomes an ACTION_VIEW whose data
        // ends with that package's store details query.
        Intent started = open(APP + "content?id=5&play=true&package=" + other).get(0);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString(), started.getDataString().endsWith("details?id=" + other));

        final PackageInfo info = new PackageInfo();
        info.packageName = other;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = other;
        // Registering the package in Robolectric's shadow package manager makes it look installed,
        // so the same link is now rewritten into a link for that app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The rewritten link keeps the id and play, and adds time=0 when the original link gave no
        // time.
        assertEquals("zenvazo://" + other + "/content?id=5&play=true&time=0",
                open(APP + "content?id=5&play=true&package=" + other).get(0).getDataString());
        // In the JSON form launchVideo and seekTime become play=true and time=30 in the rewritten
        // link.
        assertEquals("zenvazo://" + other + "/content?id=5&play=true&time=30", open(APP + "intent/"
                + json(other, "content", "{\"id\":5,\"launchVideo\":true,\"seekTime\":30}"))
                .get(0).getDataString());
        assertEquals("zenvazo://" + other + "/web?url=https://www.space.example/faq", open(APP + "intent/"
                + json(other, "web", "{\"url\":\"https://www.space.example/faq\"}"))
                .get(0).getDataString());
    }

    @Test
    public void linksThatDoNotParseShowTheErrorAndOpenHome() throws Exception {
        // Covers a link with no path, a missing, non-numeric or empty id, a non-numeric pid, web
        // without a url, an unknown path, intent with no payload, a payload that is not JSON, JSON
        // that is not a deeplink, a deeplink of an unknown type, a non-numeric vid and a play link
        // for id 99999.
        final String[] links = {"zenvazo://ca.zenvazo.spacego", APP + "content", APP + "content?id=abc",
                APP + "media?id=", APP + "collection?id=1&pid=x", APP + "web", APP + "show?id=1", APP + "intent",
                APP + "intent/not-json", APP + "intent/" + URLEncoder.encode("{\"type\":\"ad\"}", "UTF-8"),
                APP + "intent/" + json("ca.zenvazo.spacego", "show", "{\"id\":1}"),
                "https://www.space.example/video?vid=x", APP + "content?id=99999&play=true"};
        for (String link : links) {
            // The toast record is reset for each link, so the assertion below reads this link's
            // toast and not one left by the previous link.
            ShadowToast.reset();
            final List<Intent> started = open(link);
            // The last intent started must be Home with ACTION_MAIN, whatever else the link
            // started before it.
            assertEquals(link, Intent.ACTION_MAIN, started.get(0).getAction());
            assertScreen(HomeActivity.class, started.get(0));
            assertEquals(link, RuntimeEnvironment.getApplication().getString(R.string.intent_error),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nullIntentJustFinishes() {
        // The controller is built but not created yet, so setIntent(null) replaces the intent
        // before onCreate reads it.
        final ActivityController<IntentActivity> controller = Robolectric.buildActivity(IntentActivity.class);
        controller.get().setIntent(null);
        // create() runs onCreate only, and with no intent the activity must already be finishing
        // and must not throw.
        assertTrue(controller.create().get().isFinishing());
    }
}
