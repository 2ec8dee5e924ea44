/*
 * Picks the navigation item subclass for a JSON object by comparing its type string with the
 * NavigationItemType names NATIVE, COLLECTION, WEBLINK and INTENT. Any other type, a missing type
 * key or an exception during construction gives null, and the exception case logs the error and
 * the JSON.
 */
package ca.zenvazo.mobile.tvecore.data.navigation;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import org.json.JSONObject;

public class NavigationItemFactory
{
    private static final String TAG = LogUtils.makeLogTag(NavigationItemFactory.class);

    public static BaseNavigationItem buildNavigationItem(JSONObject navJSON)
    {
        try
        {
            String type = navJSON.getString("type");
            if (type.equals(BaseNavigationItem.NavigationItemType.NATIVE.formattedName()))
            {
                new NativeNavigationItem(navJSON);
                return new NativeNavigationItem(navJSON);
            }
            else if (type.equals(BaseNavigationItem.NavigationItemType.COLLECTION.formattedName()))
            {
                return new CollectionNavigationItem(navJSON);
            }
            else if (type.equals(BaseNavigationItem.NavigationItemType.WEBLINK.formattedName()))
            {
                return new WeblinkNavigationItem(navJSON);
            }
            else if (type.equals(BaseNavigationItem.NavigationItemType.INTENT.formattedName()))
            {
                return new IntentNavigationItem(navJSON);
            }
        }
        catch (Exception e)
        {
            LogUtils.LOGE(TAG, "Failed to parse Navigation Item: " + e.getMessage());
            // Guards the JSON dump, since a null argument is itself one way to land in this
            // handler.
            if(navJSON != null)
            {
                LogUtils.LOGE(TAG, "Navigation Item Json: " + navJSON.toString());
            }
        }
        // Callers must handle null for unknown or failed items.
        return null;
    }

}
