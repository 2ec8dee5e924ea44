/*
 * Navigation entry that takes a title and an intent URI from its data object and hands the URI to
 * IntentActivity on click.
 */
package ca.zenvazo.mobile.tvecore.data.navigation;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.activities.IntentActivity;
import ca.zenvazo.mobile.tvecore.enums.NavigationId;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentNavigationItem extends BaseNavigationItem {
    private String title;
    private String intentUri;

    public IntentNavigationItem(JSONObject navigationJSON) {
        super(navigationJSON);

        try {
            title = data.getString("title");
            intentUri = data.getString("uri");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getTitle(Context context) {

        return title;
    }

    @Override
    public void onClick(Context context) {
        // If the uri key was missing, parsing left intentUri null and a click does nothing.
        if (intentUri != null) {
            IntentActivity.fromNavigationItem(context, intentUri);
        }
    }

    @Override
    public NavigationId getId() {

        // A fixed id, independent of the data.
        return NavigationId.INTENT;
    }
}
