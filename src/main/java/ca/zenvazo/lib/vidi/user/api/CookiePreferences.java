/*
 * Stores a single cookie string under the key "cookie" in the "bml_user_api_preferences"
 * preferences, so setCookie overwrites the previous value and getCookie reads back the last one
 * stored.
 */
package ca.zenvazo.lib.vidi.user.api;

import android.content.Context;

import ca.zenvazo.lib.shared.persistence.Preferences;

/**
 * Keeps the cookie the user profile service set on the last heartbeat, to send with the next one.
 */
public class CookiePreferences {
    private final Preferences preferences;

    public CookiePreferences(Context context) {
        preferences = new Preferences(context, "bml_user_api_preferences");
    }

    public void setCookie(String cookie) {
        preferences.putString("cookie", cookie);
    }

    public String getCookie() {
        return preferences.getString("cookie");
    }
}
