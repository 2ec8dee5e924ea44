/*
 * Opens Home's navigation drawer through the toolbar's first ImageButton, checks the titles its
 * list holds, then taps items and checks where each one leads. Native sections are detected as
 * fragments found by tag, while settings sections, the web link and the collection item are
 * detected as intents from AppDriver.nextStarted. Every tap reopens the drawer, scrolls to the
 * item, clicks it and waits until the drawer is shut, so the next tap always starts from a closed
 * drawer. The collection intent is handed back to the same Home through onNewIntent, because the
 * started intent is only recorded.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.data.navigation.BaseNavigationItem;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J4: the navigation drawer, opened from Home's toolbar, lists the config's items and each opens its target. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void drawerItemsOpenTheirTargets() {
        final HomeActivity home = HomeDriver.launch();
        final ListView items = open(home);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Titles come from each BaseNavigationItem's getTitle with Home as context rather than
            // from the rendered rows, so items scrolled out of view are counted too.
            titles.add(((BaseNavigationItem) items.getAdapter().getItem(i)).getTitle(home));
        }
        assertEquals(asList("Home", "Live schedule", "Gusto Shows", "Watch history", "Settings", "Help",
                "Space on the web", "Contact us", "Sign in"), titles);
        // native sections: the schedule asks for a postal code first, Home comes back, sign in opens its dialog
        tap(home, "Live schedule");
        // The schedule item first shows the fragment tagged POSTAL_CODE, and the test passes once
        // that fragment is visible.
        assertTrue(HomeDriver.until(() -> shown(home, "POSTAL_CODE"), 5000));
        tap(home, "Home");
        assertTrue(HomeDriver.until(() -> shown(home, "HOME") && HomeDriver.rows(home) != null, 10000));
        tap(home, "Sign in");
        // The sign-in dialog is looked up in the platform fragment manager, while shown() searches
        // the support fragment manager.
        assertTrue(HomeDriver.until(() -> home.getFragmentManager().findFragmentByTag("AUTHENTICATION") != null, 5000));
        // sections of the settings, and the web link in the app's web view
        final Object[][] screens = {{"Watch history", "WATCH_HISTORY"}, {"Settings", "MENU"}, {"Help", "HELP"},
                {"Contact us", "CONTACT_US"}};
        for (Object[] screen : screens) {
            tap(home, (String) screen[0]);
            final Intent settings = AppDriver.nextStarted(home, 5000);
            assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
            // The subsection extra is compared through toString, so its name must match, for
            // example WATCH_HISTORY.
            assertEquals(screen[1], settings.getSerializableExtra(SettingsActivity.BUNDLE_SUBSECTION).toString());
        }
        tap(home, "Space on the web");
        final Intent web = AppDriver.nextStarted(home, 5000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web item starts WebViewActivity with the config's page under BUNDLE_URL rather than
        // opening a browser.
        assertEquals("http://localhost:18080/web/space", web.getStringExtra("BUNDLE_URL"));
        // a collection item brings Home to that network's tab
        tap(home, "Gusto Shows");
        final Intent collection = AppDriver.nextStarted(home, 5000);
        assertEquals(HomeActivity.class.getName(), collection.getComponent().getClassName());
        // Robolectric only records the intent Home started for itself, so it is delivered to the
        // running Home by hand.
        home.onNewIntent(collection);
        assertTrue(HomeDriver.until(() -> HomeDriver.tabs(home).equals(asList("Latest Episodes", "All Shows",
                "Movies", "Clips")) && HomeDriver.rows(home) != null, 10000));
        // After the switch, Home's rows list must show the two Gusto entries in this order.
        assertEquals(asList("Kitchen Nights Market to Table", "Pantry Tips"), HomeDriver.rowTexts(HomeDriver.rows(home)));
    }

    /** Opens the drawer with the toolbar's button. */
    private static ListView open(HomeActivity home) {
        // The drawer toggle is taken to be the first ImageButton inside the toolbar.
        HomeDriver.all(home.findViewById(R.id.toolbar), v -> v instanceof ImageButton).get(0).performClick();
        assertTrue(slide(home, true));
        return home.findViewById(R.id.nav_listview);
    }

    /** Runs the drawer's slide (frames drive it, and nothing draws here) until it is open or gone. */
    private static boolean slide(HomeActivity home, boolean open) {
        final DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        return HomeDriver.until(() -> {
            // Each poll calls computeScroll, which moves the drawer's settle one step. Opening
            // waits for isDrawerOpen; closing waits until no part of the drawer is visible, which
            // is stricter than not being open.
            drawer.computeScroll();
            return open ? drawer.isDrawerOpen(Gravity.START) : !drawer.isDrawerVisible(Gravity.START);
        }, 5000);
    }

    /** Opens the drawer, scrolls its list to the item and taps it. */
    private static void tap(HomeActivity home, String title) {
        final ListView items = open(home);
        int position = 0;
        // The first item whose title matches is used, so with duplicate titles only the first
        // would ever be tapped.
        while (!title.equals(((BaseNavigationItem) items.getAdapter().getItem(position)).getTitle(home))) {
            position++;
        }
        // setSelection only requests the scroll, so the wait below lets layout run until the item
        // falls between the first and last visible positions.
        items.setSelection(position);
        final int at = position;
        assertTrue(HomeDriver.until(() -> at >= items.getFirstVisiblePosition() && at <= items.getLastVisiblePosition(),
                2000));
        // getChildAt counts visible children only, so the index is position minus the first
        // visible position; item 7 with item 3 first on screen is child 4. The position is also
        // passed as the row id.
        items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position, position);
        assertTrue(slide(home, false));
    }

    private static boolean shown(HomeActivity home, String tag) {
        final android.support.v4.app.Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Fragment.isVisible needs the fragment added, not hidden and its view attached, so a
        // fragment that is kept but hidden does not count.
        return f != null && f.isVisible();
    }
}
