// Stand-in for the viewability SDK's logger (com.ixdenor.analytics.mobile.bell): writes to the Android log.
package com.ixdenor.analytics.mobile.bell;

import android.util.Log;

final class Logger {

    private Logger() {
    }

    static void log(int priority, String tag, Object source, String message) {
        Log.println(priority, tag, message);
    }

    static void logError(String tag, Object source, String message, Exception exception) {
        Log.e(tag, message, exception);
    }

    static void logScript(String tag, Object source, String script) {
        Log.d(tag, script);
    }
}
