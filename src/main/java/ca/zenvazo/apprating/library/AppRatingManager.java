/*
 * Keeps the app-rating bookkeeping in a process-wide singleton backed by the "appRating"
 * SharedPreferences file. The app must call init once, usually from Application.onCreate, before
 * any getInstance call. On construction the stored version code is compared with the installed
 * one, and on an upgrade the launch count, event count and last request time are cleared.
 * Counters, the chosen state and the request time are written through small helpers that apply
 * each edit on its own. The dialog reads its styling and the application id from here and reports
 * the user's choice back.
 */
package ca.zenvazo.apprating.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class AppRatingManager {
    public static final String TAG = AppRatingDialog.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static AppRatingManager appRatingManger = null;
    private final AtomicLong minElapsedTimeSeconds = new AtomicLong(604800); //1 week
    private final AtomicInteger minEventCount = new AtomicInteger(3);
    private final AtomicInteger minAppLaunchCount = new AtomicInteger(3);
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    private final AtomicBoolean shouldShowInSession = new AtomicBoolean(true);
    private final AtomicBoolean resetOnBackground = new AtomicBoolean(false);
    private final AtomicBoolean resetOnRemindMeLater = new AtomicBoolean(false);
    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final String applicationId;
    /**
     * Counted up by activityStarted and activityStopped; when the two are equal, no started
     * activity is still running.
     */
    private int activitiesStarted;
    private int activitiesStopped;
    /**
     * Holds a color resource id, not a resolved color.
     */
    private int buttonColor = R.color.button_default;
    private int theme = android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar;
    private int dialogFragmentStyle = 0;

    private AppRatingManager(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.applicationId = context.getPackageName();
        // Runs once for each process, because the constructor is only reached through the first
        // init call.
        checkVersionCode();
    }

    public static AppRatingManager getInstance() {
        // Not synchronized, so it only sees the instance once init has already returned on some
        // thread.
        if (appRatingManger == null) {
            throw new IllegalStateException("AppRatingManager not initialized. Call init() on your Application's onCreate.");
        }

        return appRatingManger;
    }

    public static synchronized AppRatingManager init(Context context) {
        // A second call keeps the first instance and ignores the new context.
        if (appRatingManger == null) {
            appRatingManger = new AppRatingManager(context,
                    context.getSharedPreferences("appRating", Context.MODE_PRIVATE));
        }

        return appRatingManger;
    }

    private void checkVersionCode() {
        int lastVersionCode = getIntPreference("versionCode", 0);
        int newVersionCode = getApplicationVersionCode();

        // For example, a first install with nothing stored reads 0, and version 5 then resets all
        // three values and stores 5. Running again on version 5 changes nothing.
        if (lastVersionCode < newVersionCode) {
            resetAppLaunchCount();
            resetEventCount();
            resetLastRateAppRequest();

            setIntPreference("versionCode", newVersionCode);
        }
    }

    public final void setMinElapsedTimeSeconds(long minElapsedTimeSeconds) {
        this.minElapsedTimeSeconds.set(minElapsedTimeSeconds);
    }

    public final void setMinAppLaunchCount(int minAppLaunchCount) {
        this.minAppLaunchCount.set(minAppLaunchCount);
    }

    public void setMinEventCount(int minEventCount) {
        this.minEventCount.set(minEventCount);
    }

    public synchronized void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public synchronized void setTheme(int theme) {
        this.theme = theme;
    }

    private int getApplicationVersionCode() {
        try {
            // Uses the integer versionCode from the package's PackageInfo, read with no flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "There was an error getting the version code of the application, resetting to 0.");
        }

        // Falling back to 0 means a failed lookup never counts as an upgrade in checkVersionCode.
        return 0;
    }

    String getApplicationId() {
        return applicationId;
    }

    /**
     * Reading and then writing the count under the monitor keeps two concurrent calls from both
     * reading the same value and losing an increment.
     */
    public final synchronized void incrementAppLaunchCount() {
        int appLaunchCount = getIntPreference("appLaunchCount", 0);

        setIntPreference("appLaunchCount", appLaunchCount + 1);
    }

    final void setAppRatingState(String state) {
        // With resetOnRemindMeLater on, a "remindMe" answer sets both counters back to zero. Other
        // answers leave them as they are.
        if (resetOnRemindMeLater.get() && state.equals("remindMe")) {
            resetAppLaunchCount();
            resetEventCount();
        }

        // Stores the raw answer string ("rated", "never" or "remindMe" from the dialog) under
        // "appRatingState".
        setStringPreference("appRatingState", state);
    }

    final void setLastRequest(long timeInMillis) {
        setLongPreference("lastRequest", timeInMillis);
    }

    public final void setResetOnRemindMeLater(boolean resetOnRemindMeLater) {
        this.resetOnRemindMeLater.set(resetOnRemindMeLater);
    }

    public final void resetEventCount() {
        setIntPreference("eventCount", 0);
    }

    public final void resetAppLaunchCount() {
        setIntPreference("appLaunchCount", 0);
    }

    public final void resetLastRateAppRequest() {
        setLongPreference("lastRequest", 0);
    }

    public final void activityStarted() {
        activitiesStarted++;
    }

    /**
     * For example, after two starts and two stops the counts match, so the event count is cleared
     * if resetOnBackground is on. A third start followed by a stop matches again at 3.
     */
    public final void activityStopped() {
        activitiesStopped++;

        if (activitiesStarted == activitiesStopped) {
            if (resetOnBackground.get()) {
                resetEventCount();
            }
        }
    }

    public void setResetOnBackground(boolean resetOnBackground) {
        this.resetOnBackground.set(resetOnBackground);
    }

    private void setStringPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.apply();
    }

    private void setIntPreference(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void setLongPreference(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private int getIntPreference(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    interface OnCancelListener {
        void onCancel();
    }
}
