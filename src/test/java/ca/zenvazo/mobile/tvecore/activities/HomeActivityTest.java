/*
 * Tests Home as launched through HomeDriver, against StandInServers, whose config and outages a
 * test may change. @Before resets the SessionManager singleton and @After clears any config edit
 * or outage, so each test starts from the same app state and the same data whatever ran before it.
 * The tests cover a Home stopped within its first seconds, the tabs and rows of a single network,
 * network switching with paging and the A-Z scrollbar, and the screens that taps on tiles start,
 * including how WebViewActivity routes links. assertScreen checks the component of a started
 * intent and one of its extras.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import ca.zenvazo.lib.vidi.PlayVideoTest;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.adapters.AxisViewRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.spacego.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServers;

/** J3, J18, J22: browsing Home from the launcher, the network chooser, taps on Home's tiles and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Before
    public void freshProcess() {
        // the app keeps its state in singletons, which outlive a test in this JVM
        SessionManager.getInstance().reset();
    }

    @After
    public void serversAsTheDataHasThem() {
        // Passing null undoes any edit or outage set by a test, even when an assertion failed
        // midway, because @After always runs.
        StandInServers.setConfigEdit(null);
        StandInServers.setOutage(null);
    }

    @Test
    public void aHomeLeftInItsFirstSecondShowsItsPageWhenItComesBack() {
        final HomeActivity first = HomeDriver.launch();
        // A second Home is built from the first one's intent so that its lifecycle can be driven
        // step by step through the controller.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, first.getIntent()).setup();
        // The state is saved right after setup, while Home is still in its first second.
        home.pause().stop().saveInstanceState(new Bundle());
        // idleFor moves the main looper's clock forward two seconds and runs what was posted for
        // that span, so delayed work fires while Home is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.restart().resume();
        // If the tabs view appears after the restart, Home has built its page instead of staying
        // blank.
        assertTrue(HomeDriver.until(() -> home.get().findViewById(R.id.home_sliding_tabs) != null, 10000));
    }

    @Test
    public void browsesTheTabsOfItsOnlyNetwork() {
        // The edit removes the second entry of the config's Networks array before launch, leaving
        // a single network, which is why the chooser must be GONE.
        StandInServers.setConfigEdit(root -> root.getAsJsonObject("Configuration")
                .getAsJsonObject("DestinationConfiguration").getAsJsonArray("Networks").remove(1));
        final HomeActivity home = HomeDriver.launch();
        assertEquals(View.GONE, home.findViewById(R.id.home_network_chooser).getVisibility());
        assertEquals(asList("Latest Episodes", "All Shows", "Clips", "Movies"), HomeDriver.tabs(home));
        // newest first, the config's web tile in its row (the ad rows between get no ad and hide)
        assertEquals(asList("Orbit Station S2 EP3", "Orbit Station S2 EP2", "Space newsletter", "Orbit Station S2 EP1",
                "Orbit Station S1 EP3", "The Lantern Files S1 EP3", "Orbit Station S1 EP2", "The Lantern Files S1 EP2",
                "Orbit Station S1 EP1", "The Lantern Files S1 EP1"), HomeDriver.rowTexts(HomeDriver.rows(home)));
        // the media tab, two shows a row, with the A-Z scrollbar of the network's all-shows tab
        assertEquals(asList("Orbit Station The Lantern Files"), HomeDriver.rowTexts(HomeDriver.tab(home, "All Shows")));
        assertEquals(26, ((ViewGroup) HomeDriver.page(home).findViewById(R.id.indexable_scrollbar)).getChildCount());
        // a tab whose request fails shows its error view
        StandInServers.setOutage("/collections/103/");
        HomeDriver.text(home.findViewById(R.id.home_sliding_tabs), "Clips").performClick();
        // The Clips page is looked up on every poll, and the test passes once its error view is
        // actually on screen.
        assertTrue(HomeDriver.until(() -> HomeDriver.page(home).findViewById(R.id.tv_error).isShown(), 10000));
    }

    @Test
    public void networkChooserSwitchesHomeWhoseTabsPageInAndJumpByLetter() {
        final HomeActivity home = HomeDriver.launch();
        final ViewGroup networks = home.findViewById(R.id.network_container);
        // The default config yields two entries in the chooser, and the second one is tapped.
        assertEquals(2, networks.getChildCount());
        networks.getChildAt(1).performClick();
        // The wait needs both the new tab order and a rows list, because either one alone could
        // still belong to the previous network.
        assertTrue(HomeDriver.until(() -> HomeDriver.tabs(home).equals(asList("Latest Episodes", "All Shows", "Movies",
                "Clips")) && HomeDriver.rows(home) != null, 10000));
        assertEquals("Kitchen Nights S2 EP3", HomeDriver.rowTexts(HomeDriver.rows(home)).get(0));
        // a first page of 15 clips; scrolling to its end loads the last two
        final RecyclerView clips = HomeDriver.tab(home, "Clips");
        // The adapter holds only the first page, 15 items, before any more are loaded.
        assertEquals(15, ((AxisViewRecyclerAdapter<?, ?>) clips.getAdapter()).getSortedAxisItems().size());
        // 17 rendered rows means the first page of 15 plus the two items loaded when the list
        // reached its end.
        assertTrue(HomeDriver.until(() -> HomeDriver.rowTexts(clips).size() == 17, 10000));
        assertEquals("Pantry Tips Leftovers", HomeDriver.rowTexts(clips).get(16));
        // touching P in the A-Z scrollbar scrolls All Shows to Pantry Tips' row
        final RecyclerView shows = HomeDriver.tab(home, "All Shows");
        final ViewGroup bar = HomeDriver.page(home).findViewById(R.id.indexable_scrollbar);
        // The touch y is P's cell: ('P' - 'A') = 15 cells of the first child's height, plus 1
        // pixel so the touch lands inside P and not on its top edge. With 20-pixel cells that is
        // 301. This assumes every letter cell has the same height.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                ('P' - 'A') * bar.getChildAt(0).getHeight() + 1, 0));
        // Pantry Tips is expected at position 1 of All Shows, so the jump is seen once that row
        // becomes the last fully visible one.
        assertTrue(HomeDriver.until(() -> ((LinearLayoutManager) shows.getLayoutManager())
                .findLastCompletelyVisibleItemPosition() == 1, 5000));
    }

    @Test
    public void tapsOnTilesAndTheStarReachTheirTargets() {
        final HomeActivity home = HomeDriver.launch();
        // The connection type is set to Wi-Fi before the play button is tapped further down.
        PlayVideoTest.onNetwork(ConnectivityManager.TYPE_WIFI);
        final RecyclerView latest = HomeDriver.rows(home);
        // The info button of the first Latest Episodes tile must open ShowPageActivity with media
        // id 11.
        latest.getChildAt(0).findViewById(R.id.ib_more_info).performClick();
        assertScreen(ShowPageActivity.class, "ShowPageActivity.mMediaId", 11L, AppDriver.nextStarted(home, 5000));
        HomeDriver.row(latest, "Space newsletter").performClick();
        // The web tile in the Latest Episodes rows starts WebViewActivity, and the helper checks
        // both that intent and the activity built from it.
        webPageKeepsItsLinksInsideOrHandsThemOn(AppDriver.nextStarted(home, 5000));
        HomeDriver.tab(home, "Clips").getChildAt(0).findViewById(R.id.ib_play).performClick();
        // The play button of the first Clips tile must reach VideoPlayerActivity; this step gets a
        // longer wait than the other taps.
        assertEquals(VideoPlayerActivity.class.getName(),
                AppDriver.nextStarted(home, 15000).getComponent().getClassName());
        // the second show's poster, and its star, stored and shown, then taken back
        final View lantern = HomeDriver.tab(home, "All Shows").getChildAt(0).findViewById(R.id.media_2);
        lantern.findViewById(R.id.show_thumbnail).performClick();
        // The poster in the second show slot of All Shows' first row opens media id 12.
        assertScreen(ShowPageActivity.class, "ShowPageActivity.mMediaId", 12L, AppDriver.nextStarted(home, 5000));
        final View star = lantern.findViewById(R.id.favourites_container);
        assertTrue(star.isShown());
        star.performClick();
        // PrefManager's coded favourites hold "12" after one tap and "" after the second, so the
        // star toggles the show in and out rather than adding it again.
        assertEquals("12", PrefManager.getCodedFavourites(home));
        // The star icon must follow the stored state: on after the first tap and off after the
        // second.
        assertEquals(R.drawable.btn_favourite_on, starIcon(lantern));
        star.performClick();
        assertEquals("", PrefManager.getCodedFavourites(home));
        assertEquals(R.drawable.btn_favourite_off, starIcon(lantern));
    }

    /** J18: the web view shows the page; links outside the config's list go to the browser, the app's own to it. */
    private static void webPageKeepsItsLinksInsideOrHandsThemOn(Intent page) {
        // The started intent carries the page under BUNDLE_URL, and the next lines check that the
        // web view loaded that same page.
        assertScreen(WebViewActivity.class, "BUNDLE_URL", "http://localhost:18080/web/newsletter", page);
        final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        final WebView view = web.findViewById(R.id.webview);
        assertEquals("http://localhost:18080/web/newsletter", shadowOf(view).getLastLoadedUrl());
        final WebViewClient links = shadowOf(view).getWebViewClient();
        // false means the web view loads the link itself, so another page on the same host stays
        // inside the app.
        assertFalse(links.shouldOverrideUrlLoading(view, "http://localhost:18080/web/archive"));
        // true means the app took the link; for a host outside the list it starts an ACTION_VIEW
        // intent with the same URL, which is checked next.
        assertTrue(links.shouldOverrideUrlLoading(view, "https://elsewhere.example/news"));
        final Intent browser = AppDriver.nextStarted(web, 2000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/news", browser.getDataString());
        final String appLink = "zenvazo://ca.zenvazo.spacego/media?id=12";
        // A link in the app's own scheme is also taken. Its intent is resolved through the package
        // manager, so the test checks that the manifest routes the scheme to IntentActivity rather
        // than checking a named component.
        assertTrue(links.shouldOverrideUrlLoading(view, appLink));
        assertEquals(IntentActivity.class.getName(), web.getPackageManager()
                .resolveActivity(AppDriver.nextStarted(web, 2000), 0).activityInfo.name);
        // a page given with the app's scheme goes straight to IntentActivity
        final WebViewActivity handOver = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(page).putExtra("BUNDLE_URL", appLink)).setup().get();
        // When the page given is itself an app link, WebViewActivity passes it to IntentActivity
        // under INTENT_CHROME_WEB.
        assertScreen(IntentActivity.class, "INTENT_CHROME_WEB", appLink, AppDriver.nextStarted(handOver, 2000));
        // The web activity finishes itself after handing over, so it is not left behind
        // IntentActivity.
        assertTrue(handOver.isFinishing());
    }

    private static int starIcon(View media) {
        // Same resource-id check as for the play icon, applied to the favourite image inside the
        // show slot.
        return shadowOf(((ImageView) media.findViewById(R.id.iv_favourite)).getDrawable()).getCreatedFromResId();
    }

    private static void assertScreen(Class<?> screen, String key, Object value, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The extras are compared as boxed objects, so the expected value must have the same type:
        // 11L matches a long extra, and 11 would not.
        assertEquals(value, started.getExtras().get(key));
    }
}
