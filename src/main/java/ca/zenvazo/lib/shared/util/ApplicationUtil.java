/*
 * Static helpers that read application and device facts from a Context and post work to the main
 * thread. Each lookup returns a default instead of throwing when the package or asset manager
 * cannot answer: null for metadata, assets and version, and false for the television check.
 */
package ca.zenvazo.lib.shared.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.io.IOException;

/**
 * Common application and device Utility class.
 */
public class ApplicationUtil {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * False for a null activity or one that is finishing or destroyed.
     */
    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Always posts, so the runnable runs later even when called on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * The application's manifest meta-data, or null when it has none.
     */
    public static Bundle getMetadata(Context context) {
        try {
            // Asks only for meta-data; the field is null when the manifest declares none, and a
            // lookup failure for the app's own package also gives null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The asset file read as UTF-8 text, or null when it can not be read.
     */
    public static String getAsset(Context context, String fileName) {
        try {
            return StringUtil.inputStreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            // A missing or unreadable file is logged with its name before null is returned.
            LogFactory.newInstance().e("Could not open asset " + fileName, e);
            return null;
        }
    }

    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a television.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Reads the is_tablet bool resource, so it agrees with the tablet resource variants.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * The versionName of the application, or null when it can not be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 ask for no extra package data; only versionName is read, and it can itself
            // be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
