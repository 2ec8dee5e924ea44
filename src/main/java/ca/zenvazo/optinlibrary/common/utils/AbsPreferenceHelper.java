/*
 * Stores and reads string and long values in one private SharedPreferences file named after the
 * app's package, so every caller shares the same store whichever Context it passes. Each setter
 * writes synchronously with commit, and each getter returns the supplied default when the key is
 * absent.
 */
package ca.zenvazo.optinlibrary.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public abstract class AbsPreferenceHelper {

  protected static SharedPreferences getSharedPreferences(Context context) {
    // The application context's package name makes activities and services of one app resolve to
    // the same file.
    String packageName = context.getApplicationContext().getPackageName();
    return context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
  }

  public static void setPreference(Context context, String key, String value) {
    SharedPreferences preferences = getSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    // commit blocks until the write finishes; its success flag is ignored.
    editor.commit();
  }

  public static void setPreference(Context context, String key, long value) {
    SharedPreferences preferences = getSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static String getPreference(Context context, String key, String defaultValue) {
    return getSharedPreferences(context).getString(key, defaultValue);
  }

  public static long getPreference(Context context, String key, long defaultValue) {
    return getSharedPreferences(context).getLong(key, defaultValue);
  }
}
