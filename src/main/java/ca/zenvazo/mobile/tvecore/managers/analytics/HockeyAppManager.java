/*
 * Provides one lazily created instance through a nested holder class, which is initialized on the
 * first getInstance call. Its setup passes the given activity to an update check and then a crash
 * check.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;
import android.content.Context;

public class HockeyAppManager
{
    private void checkForCrashes(Context context) {
    }

    private void checkForUpdates(Activity activity) {
    }

    public static HockeyAppManager getInstance() {
        return HockeyAppManager.LazyLoader.INSTANCE;
    }

    public void setup(Activity activity) {
        checkForUpdates(activity);
        checkForCrashes(activity);
    }

    private static class LazyLoader {
        private static final HockeyAppManager INSTANCE = new HockeyAppManager();
    }
}
