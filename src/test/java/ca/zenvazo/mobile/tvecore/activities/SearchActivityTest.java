/*
 * Opens search from Home's toolbar menu item, builds SearchActivity from the intent it starts, and
 * submits queries through the SearchView found in its window. The results of the first query are
 * tapped to check the show and video screens they start, and the recent-suggestions provider is
 * queried to confirm the query was saved. A second query checks the no-results message. The
 * progress view going hidden after each submit is the signal that a search has finished.
 */
package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the toolbar (J14). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /**
     * Searches the view tree depth-first for the first SearchView, because it sits inside the
     * toolbar's action view rather than under a known id. It returns null when the tree has none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // The ViewGroup check is part of the loop condition, so a leaf view skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchFromTheToolbarFindsShowsAndVideos() {
        final HomeActivity home = AppDriver.launchToHome(true);
        final Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The menu may be filled after launch, so the test waits for the search item; the result
        // is not asserted, and the next line fails if the item never appears.
        AppDriver.pumpUntil(() -> menu.findItem(R.id.menu_search) != null, 5000);
        // performIdentifierAction runs the item's action the way a tap would, and true means it
        // was handled.
        assertTrue(menu.performIdentifierAction(R.id.menu_search, 0));
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                AppDriver.nextStarted(home, 2000)).setup().get();
        final SearchView searchView = searchView(search.getWindow().getDecorView());
        final View progress = search.findViewById(R.id.progress);

        // The second argument submits the query rather than only filling in the text.
        searchView.setQuery("kitchen nights", true);
        assertTrue(AppDriver.pumpUntil(() -> progress.getVisibility() != View.VISIBLE, 10000));
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_results);
        results.getChildAt(0).performClick();
        // The first result is the show, which opens ShowPageActivity with media id 13.
        assertEquals(13L, AppDriver.nextStarted(search, 2000).getLongExtra("ShowPageActivity.mMediaId", 0));
        results.getChildAt(1).performClick();
        final Intent details = AppDriver.nextStarted(search, 2000);
        assertEquals(ContentDetailActivity.class.getName(), details.getComponent().getClassName());
        // Long division by 100 means any content id from 1300 to 1399 passes.
        assertEquals(13L, details.getLongExtra("CONTENT", 0) / 100);

        // The SearchManager suggestion path is queried with an empty string as the selection
        // argument. The first row must hold the query just submitted.
        final Cursor recent = search.getContentResolver().query(Uri.parse(
                "content://ca.zenvazo.spacego.tvecore.SearchProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[] {""}, null);
        assertTrue(recent.moveToFirst());
        assertEquals("kitchen nights", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));

        // A query with no matches must replace the result list with the search_no_results message.
        searchView.setQuery("zz top", true);
        assertTrue(AppDriver.pumpUntil(() -> progress.getVisibility() != View.VISIBLE, 10000));
        assertEquals(search.getString(R.string.search_no_results),
                ((TextView) search.findViewById(R.id.message)).getText().toString());
    }
}
