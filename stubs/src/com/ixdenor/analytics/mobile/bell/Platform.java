// Stand-in for the viewability SDK's platform information (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

import android.content.Context;
import android.content.pm.PackageManager;

final class Platform {

    private static Context context;

    private Platform() {
    }

    static synchronized void setContext(Context context) {
        Platform.context = context;
    }

    static synchronized Context getContext() {
        return context;
    }

    static AppInfo getAppInfo() {
        return new AppInfo(getContext());
    }

    static DeviceConfig getDeviceConfig() {
        return new DeviceConfig();
    }

    static String getExtraInfo() {
        return null;
    }

    static final class AppInfo {

        private final Context context;

        AppInfo(Context context) {
            this.context = context;
        }

        String getAppName() {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        String getAppVersion() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        String getAppId() {
            return context.getPackageName();
        }
    }

    static final class DeviceConfig {
        boolean windowModeOverride;
        boolean webViewLoaded;
        String label;
        String code;
        int level;
    }
}
