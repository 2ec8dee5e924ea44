/*
 * Opens ShowPageActivity for a media id using the intent IntentGenerator builds. It waits until
 * either the error view shows or the first tab's progress spinner is gone, then checks the tab
 * strip, season spinner and lists built from what the servers return. Tabs are read through the
 * pager adapter's instantiateItem, which hands back the fragment for a position so its view can be
 * checked even when it is off screen. The tests cover the full layout, tab and spinner rules by
 * season count, clip paging, and the error view.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.controls.PlusItem;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: the show page, opened from Home as a poster tap opens it, on the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ShowPageActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void showsEpisodesClipsAboutAndPlusRow() {
        final ShowPageActivity page = open(AppDriver.launchToHome(true), 11L);
        assertEquals("Episodes\nClips\nAbout\n", AppDriver.texts(page.findViewById(R.id.show_sliding_tabs)));
        final View episodes = tab(page, 0);
        // With several seasons, the spinner lists them newest first and then adds "All seasons" at
        // the end.
        assertEquals("Season 2 Season 1 All seasons", spinnerItems(episodes));
        assertTrue(AppDriver.texts(episodes).startsWith("Dark Side\nS2 EP3"));
        assertTrue(AppDriver.texts(episodes).contains("Signal\n") && AppDriver.texts(episodes).contains("Return\n"));
        assertTrue(AppDriver.texts(tab(page, 2)).contains("A small crew keeps a failing space station alive."));

        HomeDriver.text(page.findViewById(R.id.show_sliding_tabs), "Clips").performClick();
        // Clips load after their tab is selected, so this waits up to 10 s for the first clip
        // title.
        AppDriver.pumpUntil(() -> AppDriver.texts(tab(page, 1)).contains("Season 2 Promo"), 10000);
        assertTrue(AppDriver.texts(tab(page, 1)).contains("Inside the Station\n"));

        // The first PlusItem in the episodes tab opens a view intent for a store listing.
        HomeDriver.all(episodes, PlusItem.class::isInstance).get(0).performClick();
        final Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id="));
    }

    @Test
    public void seasonAndCountRules() {
        final HomeActivity home = AppDriver.launchToHome(true);
        // one season: no "All seasons", and no clips means no Clips tab
        ShowPageActivity page = open(home, 14L);
        assertEquals("Episodes\nAbout\n", AppDriver.texts(page.findViewById(R.id.show_sliding_tabs)));
        assertEquals("Season 1", spinnerItems(tab(page, 0)));
        // With a single choice, the spinner is shown but disabled.
        assertFalse(((Spinner) tab(page, 0).findViewById(R.id.season_spinner)).isEnabled());

        // no seasons at all: only clips, without a season spinner, paged 15 at a time
        page = open(home, 15L);
        assertEquals("Clips\nAbout\n", AppDriver.texts(page.findViewById(R.id.show_sliding_tabs)));
        final View clips = tab(page, 0);
        assertEquals(View.GONE, clips.findViewById(R.id.season_spinner).getVisibility());
        final RecyclerView list = clips.findViewById(R.id.content_list);
        assertEquals(1 + 15 + 1, list.getAdapter().getItemCount()); // spacer, first page, loading row
        // Scrolling far past the end brings the loading row into view, which loads the next page
        // that contains "Salt".
        list.scrollBy(0, 100000);
        AppDriver.pumpUntil(() -> AppDriver.texts(clips).contains("Salt\n"), 10000);
        assertTrue(AppDriver.texts(clips).contains("Salt\n"));

        // a failed request shows the error view
        assertEquals(View.VISIBLE, open(home, 999L).findViewById(R.id.tv_error).getVisibility());
    }

    private static ShowPageActivity open(HomeActivity home, long mediaId) {
        final ShowPageActivity page = Robolectric.buildActivity(ShowPageActivity.class,
                IntentGenerator.getShowPage(home, mediaId)).setup().get();
        // && binds tighter than ||, so the null check on tab(page, 0) guards both reads on the
        // right-hand side; the wait is capped at 15 s.
        AppDriver.pumpUntil(() -> page.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE
                || tab(page, 0) != null && tab(page, 0).findViewById(R.id.progress_spinner).getVisibility() != View.VISIBLE, 15000);
        // An extra 500 ms lets work that follows the load, such as list layout, settle.
        AppDriver.pumpUntil(() -> false, 500);
        return page;
    }

    private static View tab(ShowPageActivity page, int position) {
        final ViewPager pager = page.findViewById(R.id.viewpager);
        // Returns null until the pager has an adapter. Otherwise, instantiateItem returns the
        // fragment for the position, whose view is null until that fragment has created it.
        return pager == null || pager.getAdapter() == null ? null
                : ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String spinnerItems(View tab) {
        final Spinner spinner = tab.findViewById(R.id.season_spinner);
        final StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Joins items with single spaces, for example "Season 2 Season 1 All seasons".
            items.append(i > 0 ? " " : "").append(spinner.getItemAtPosition(i));
        }
        return items.toString();
    }
}
