/*
 * Creates the explicit intents for the app's screens. Each method fixes the target activity and
 * the extra keys and flags that screen expects, so callers never build these by hand. The home,
 * collection and schedule intents all start from getHomePage and so share its flags.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import ca.zenvazo.mobile.tvecore.activities.ContentDetailActivity;
import ca.zenvazo.mobile.tvecore.activities.GenreMoviesActivity;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.SearchActivity;
import ca.zenvazo.mobile.tvecore.activities.SettingsActivity;
import ca.zenvazo.mobile.tvecore.activities.ShowPageActivity;
import ca.zenvazo.mobile.tvecore.activities.WebViewActivity;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;

import java.net.URI;

/**
 * Builds the intents that open each screen, with the extras the screen reads.
 */
public class IntentGenerator {

    public static Intent getContentDetailsActivity(Context context, Long contentId) {
        // Passes no show page section and marks the target as not the all-movies list.
        return getContentDetailsActivity(context, contentId, null, false);
    }

    /**
     * The action lets the tablet show page open the details in its side pane instead.
     */
    public static Intent getContentDetailsActivity(Context context, Long contentId, String showPageSection, boolean isAllMovies) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.setAction("GET_CONTENT_DETAILS");
        // A Long argument matches the Serializable overload of putExtra, so a null id is stored as
        // null instead of being unboxed.
        intent.putExtra("CONTENT", contentId);
        intent.putExtra("IS_ALL_MOVIES", isAllMovies);
        intent.putExtra("SHOW_PAGE_SECTION", showPageSection);
        return intent;
    }

    public static Intent getShowPage(Context context, Long mediaId) {
        Intent intent = new Intent(context, ShowPageActivity.class);
        intent.putExtra("ShowPageActivity.mMediaId", mediaId);
        return intent;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP hands the extras to a running HomeActivity through onNewIntent.
     */
    public static Intent getHomePage(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP also closes any screens above HomeActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent getHomePage(Context context, Long parentCollectionId, Long nestedCollectionId) {
        // Built on getHomePage, so the collection extras reach the same running instance.
        Intent intent = getHomePage(context);
        intent.putExtra("BUNDLE_SHOW_PARENT_COLLECTION", parentCollectionId);
        intent.putExtra("BUNDLE_SHOW_NESTED_COLLECTION", nestedCollectionId);
        return intent;
    }

    public static Intent getSchedulePage(Context context) {
        return getSchedulePage(context, null);
    }

    /**
     * A null network leaves the schedule on the current network.
     */
    public static Intent getSchedulePage(Context context, Network network) {
        Intent intent = getHomePage(context);
        // The schedule opens through HomeActivity, with this flag as the request.
        intent.putExtra("BUNDLE_SCHEDULE_GOTO", true);
        intent.putExtra("BUNDLE_SCHEDULE_TARGET_NETWORK", network);
        return intent;
    }

    public static Intent getWebViewPage(Context context, URI url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Passed as text, so the receiving screen gets a String, not a URI.
        intent.putExtra("BUNDLE_URL", url.toString());
        return intent;
    }

    public static Intent getSettingsPage(Context context) {
        // Settings open on the menu subsection with the menu shown.
        return getSettingsSubsection(context, SettingsSubsection.MENU, true);
    }

    /**
     * @param showMenu false opens the subsection on its own on phones, so Back leaves settings
     */
    public static Intent getSettingsSubsection(Context context, SettingsSubsection subsection, boolean showMenu) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // The enum travels as a Serializable extra under the activity's own key constants.
        intent.putExtra(SettingsActivity.BUNDLE_SUBSECTION, subsection);
        intent.putExtra(SettingsActivity.BUNDLE_SHOW_MENU, showMenu);
        return intent;
    }

    /**
     * A null query opens an empty search screen.
     */
    public static Intent getSearchPage(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        // SearchManager.QUERY is the standard key that search intents use for the query text.
        intent.putExtra(SearchManager.QUERY, query);
        return intent;
    }

    public static Intent getGenreMoviesActivity(Context context, Long genreId, String genreName) {
        Intent intent = new Intent(context, GenreMoviesActivity.class);
        // The genre id is stored under the COLLECTION_ID key.
        intent.putExtra("COLLECTION_ID", genreId);
        intent.putExtra("GENRE_NAME", genreName);
        return intent;
    }
}
