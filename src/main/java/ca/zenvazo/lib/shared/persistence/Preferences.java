/*
 * Wraps one app-private SharedPreferences file, opened by name, with typed getters and setters;
 * each setter opens an editor, writes a single key and applies it, and each getter returns a fixed
 * default when the key is absent.
 */
package ca.zenvazo.lib.shared.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final SharedPreferences sharedPreferences;

    public Preferences(Context context, String preferenceName) {
        this.sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return this.sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return this.sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key, since -1 is also the default.
        return this.sharedPreferences.getInt(key, -1);
    }



}
