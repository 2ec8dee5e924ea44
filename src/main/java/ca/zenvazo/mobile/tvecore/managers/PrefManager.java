package ca.zenvazo.mobile.tvecore.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.mobile.tvecore.activities.NavigatorActivity;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.List;

/**
 * Manager for User Preferences
 * Checks default state and allows modification of the preferences
 * 
 */

public class PrefManager {
    private static final String TAG = LogUtils.makeLogTag(PrefManager.class);

    /**
     * All preferences live in one private file named after the application package, so every key
     * in this class shares a single namespace.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }



    public static boolean getAllowCastingHUDNotifications(Context context) {
        return getPreference(context, "allowCastingHUDNotifications", true);
    }

    public static void setAllowCastingHUDNotifications(Context context, boolean allow) {
        setPreference(context, "allowCastingHUDNotifications", allow);
    }


    /**
     * Sets the offset for the last known server time
     * @param context The current context
     * @param offset The time difference between the local clock and the server time
     */
    public static void setLastKnownServerTimeOffset(Context context, long offset) {
        // Stored as a long so it can be added directly to a millisecond clock reading; defaults to
        // 0 when never set, which means no adjustment.
        setPreference(context, "lastKnownServerTimeOffset", offset);
    }

    /**
     * Gets the last known server time offset (offset from local time).
     * @param context The current context
     * @return the last known time offset that was set from calls to setLastKnownServerTimeOffset()
     */
    public static long getLastKnownServerTimeOffset(Context context) {
        return getPreference(context, "lastKnownServerTimeOffset", 0L);
    }

    /**
     * Sets the last state the live TV drawer was in.
     * @param context The current context
     * @param state The last state information
     */
    public static void setLastStateLiveTVDrawer(Context context, NavigatorActivity.DrawerState state) {
        // Persisted by ordinal, so reordering or inserting DrawerState constants changes which
        // state an already stored value maps to.
        setPreference(context, "lastStateLiveTVDrawer", state.ordinal());
    }

    /**
     * Gets the last expanded state info for the live tv drawer
     * @param context The current context
     * @return the last state info for the live tv drawer
     */
    public static NavigatorActivity.DrawerState getLastStateLiveTVDrawer(Context context) {
        // When nothing is stored yet, the drawer starts EXPANDED.
        return NavigatorActivity.DrawerState.fromOrdinal(getPreference(context, "lastStateLiveTVDrawer", NavigatorActivity.DrawerState.EXPANDED.ordinal()));
    }

    /**
     * Gets the user's saved postal code
     * @param context The current context
     * @return the postal code info for the user
     */
    public static String getPostalCode(Context context) {
        // A brand-forced postal code always wins over the stored one, so setPostalCode has no
        // visible effect for such brands; returns null when neither exists.
        return Constants.brand.hasForcedPostalCode() ? Constants.brand.getForcedPostalCode() : getPreference(context, "postalCode", null);
    }

    /**
     * Sets user's saved postal code
     * @param context
     * @param postalCode
     */
    public static void setPostalCode(Context context, String postalCode) {
        setPreference(context, "postalCode", postalCode);
    }

    /**
     * Returns the last viewed day content in the schedule fragment.  Defaults to null if not set.
     * @param context The current context
     * @return The last viewed day
     */
    public static String getLastViewedScheduleDay(Context context) {
        return getPreference(context, "LastViewedScheduleDay", null);
    }

    /**
     * Sets the last schedule day viewed
     * @param context The current context
     * @param day The day to store
     */
    public static void setLastViewedScheduleDay(Context context, String day) {
        setPreference(context, "LastViewedScheduleDay", day);
    }

    public static String getSignInPageName(Context context) {
        return getPreference(context, "authenticationsigninpage", null);
    }

    public static void setSignInPageName(Context context, String pageName) {
        setPreference(context, "authenticationsigninpage", pageName);
    }

    public static String getSignOutPageName(Context context) {
        return getPreference(context, "authenticationsignoutpage", null);
    }

    public static void setSignOutPageName(Context context, String pageName) {
        setPreference(context, "authenticationsignoutpage", pageName);
    }

    public static String getUserDALProfileId(Context context) {
        // The key spelling is what identifies the stored value; renaming it would orphan existing
        // data.
        return getPreference(context, "userdalrofileid", null);
    }

    public static void setUserDALProfileId(Context context, String id) {
        setPreference(context, "userdalrofileid", id);
    }

    public static boolean getAutoPlay(Context context) {
        return getPreference(context, "autoPlay", true);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        setPreference(context, "autoPlay", autoPlay);
    }

    public static boolean getWifiOnly(Context context) {
        // Defaults to true, so cellular playback is off until the user turns it on.
        return getPreference(context, "wifiOnly", true);
    }

    public static void setWifiOnly(Context context, boolean wifiOnly) {
        // The stored flag and the player setting are inverted views of the same choice: wifiOnly
        // true means cellular not allowed.
        setPreference(context, "wifiOnly", wifiOnly);

        // Keep the video player preferences in sync.
        VidiPlayerManager.getInstance().getVideoPlayerPreferences().setCellularAllowed(!wifiOnly);
    }

    public static boolean allowPushNotifications(Context context) {
        return getPreference(context, "pushNotifications", true);
    }

    public static void setPushNotifications(Context context, boolean allow) {
        setPreference(context, "pushNotifications", allow);
    }

    public static boolean getEnableCC(Context context) {
        // Defaults to false, so captions are off until enabled.
        return getPreference(context, "enableCC", false);
    }

    public static void setEnableCC(Context context, boolean cc) {
        setPreference(context, "enableCC", cc);

        // Keep the video player preferences in sync.
        VidiPlayerManager.getInstance().getVideoPlayerPreferences().setCaptioningEnabled(cc);
    }

    /**
     * Read, increment and write are separate steps, so two concurrent callers can both store the
     * same count.
     */
    public static int updateNumAppLaunches(Context context) {
        // Starts from 0, so the first launch returns 1.
        int numAppLaunches = getPreference(context, "numberAppLaunches", 0);

        // increment number of app launches by 1 every time we start up the app
        numAppLaunches += 1;
        setPreference(context, "numberAppLaunches", numAppLaunches);
        return numAppLaunches;
    }

    public static void setDoNotRemindUpdate(Context context, Boolean doNotRemindUpdate) {
        // Both values are written with separate commits; a crash between them leaves the flag
        // without its version string.
        setPreference(context, "doNotRemindUpdate", doNotRemindUpdate.booleanValue());
        setPreference(context, "doNotRemindUpdateVersionString", "3.0");
    }

    public static boolean getDoNotRemindUpdate(Context context) {
        // Only honoured when it was stored for the current version string.
        return (getPreference(context, "doNotRemindUpdate", false)) &&
               (getPreference(context, "doNotRemindUpdateVersionString", "3.0").equals("3.0")) ;
    }

    public static String getCodedFavourites(Context context) {
        // Raw semicolon-separated channel ids as written by saveFavourites; empty string when none
        // are stored.
        return getPreference(context, "favourites", "");
    }

    /**
     * Appends to the given list rather than replacing it, so callers clear it first if they want
     * only stored ids; a null list yields null.
     */
    public static List<Long> getFavourites(Context context, List<Long> favouritesList) {
        if(favouritesList == null) {
            return null;
        }

        String source = getPreference(context, "favourites", "");
        if(source.equals(""))
            LogUtils.LOGD(TAG, "No favourites found in preferences");
        else {

            // Format is ids joined by ';', e.g. "12;34;56" parses to [12, 34, 56].
            String[] chIds = source.split(";");
            for (String chId : chIds) {
                try {
                    // A malformed entry is logged and skipped; the remaining ids are still added.
                    long id = Long.parseLong(chId);
                    favouritesList.add(id);
                } catch (NumberFormatException nfe) {
                    LogUtils.LOGE(TAG, "Failed to parse favourite entry: " + chId + " from source " + source);
                }
            }
            LogUtils.LOGD(TAG, "Read favourites from preferences: " + favouritesList);
        }
        return favouritesList;
    }

    /**
     * A null list leaves the stored value untouched, while an empty list stores "" and clears
     * favourites.
     */
    public static void saveFavourites(Context context, List<Long> favourites) {
        if(favourites==null)
            return;

        StringBuilder builder = new StringBuilder();
        for(Long id : favourites) {
            // Null ids would be written as "null" and later skipped by the parser.
            builder.append(id).append(";");
        }

        String codedString = builder.toString();
        // Drops the trailing separator, e.g. "12;34;" becomes "12;34".
        if(codedString.length() > 0)
            codedString = codedString.substring(0, codedString.length()-1);

        LogUtils.LOGD(TAG, "Storing favourites: " + favourites + " -> " + codedString);
        setPreference(context, "favourites", codedString);
    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }
    public static void setPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void setPreference(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void setPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        // Reading a key with a different type than it was stored with throws ClassCastException,
        // so each key must keep one type.
        return getSharedPreferences(context).getString(key, defaultValue);
    }
    public static int getPreference(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }
    public static long getPreference(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }
    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /***************************************************************************************************/
    /****************************************** Analytics ******************************************/
    /***************************************************************************************************/
    public static void setVidiAuthInfo(Context context, String userId, String provider) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(context).edit();
        sharedPreferencesEditor.putString("auth_user_id", userId);
        sharedPreferencesEditor.putString("auth_provider_name", provider);
        // apply() writes asynchronously, but the in-memory values are updated at once, so the
        // bundle built just after already sees them.
        sharedPreferencesEditor.apply();
        VidiPlayerManager.getInstance().submitAnalyticsEvent(new AnalyticsEvent("application_auth_sign_in", getVidiAuthBundle(context)));
    }

    public static Bundle getVidiAuthBundle(Context context) {
        Bundle bundle = new Bundle();
        // Missing values become empty strings, never null.
        bundle.putString("user_id", getSharedPreferences(context).getString("auth_user_id", ""));
        bundle.putString("authentication_bdu", getSharedPreferences(context).getString("auth_provider_name", ""));
        bundle.putString("authentication_location", "main page");
        return bundle;
    }
}
