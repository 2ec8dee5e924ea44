/*
 * Registers and writes a recent-query suggestion store for search, keeping only the query text of
 * each entry.
 */
package ca.zenvazo.mobile.tvecore.providers;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SearchProvider extends SearchRecentSuggestionsProvider {
    public SearchProvider() {
        super();

        setupSuggestions("ca.zenvazo.spacego.tvecore.SearchProvider", DATABASE_MODE_QUERIES);
    }

    public static void saveRecentQuery(Context context, String query) {
        // The authority and mode must match those given to setupSuggestions, or the saved queries
        // go to a different suggestion store.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, "ca.zenvazo.spacego.tvecore.SearchProvider", DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery(query, null);
    }
}
