/*
 * Base of the navigation entries: it reads the common type string and data object from JSON and
 * leaves each subclass to supply an id, a title and a click action. Subclasses read their own
 * fields from data after this constructor has run.
 */
package ca.zenvazo.mobile.tvecore.data.navigation;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNavigationItem {
    public final static String TAG = LogUtils.makeLogTag(BaseNavigationItem.class);

    protected String type;
    protected JSONObject data;

    public BaseNavigationItem(JSONObject navigationJSON)
    {
        try
        {
            type = navigationJSON.getString("type");
            data = navigationJSON.getJSONObject("data");

        }
        catch (JSONException e)
        {
            // On a missing key the error is only printed, leaving type or data null for the
            // subclass.
            e.printStackTrace();
        }
    }

    public BaseNavigationItem()
    {
        LogUtils.LOGW(TAG, "Generating empty BaseNavigationItem.");
    }

    public abstract NavigationId getId();
    public abstract String getTitle(Context context);
    public abstract void onClick(Context context);

    enum NavigationItemType
    {
        NATIVE, COLLECTION, WEBLINK, INTENT;

        /**
         * Gives the exact type strings the factory compares against the JSON type field.
         */
        public String formattedName()
        {
            switch (this)
            {
                case NATIVE:     return "NATIVE";
                case COLLECTION: return "COLLECTION";
                case WEBLINK:    return "WEBLINK";
                case INTENT:     return "INTENT";
            }

            LogUtils.LOGE(TAG, "No formatted name found for NavigationItemType");
            return null;
        }
    }
}
