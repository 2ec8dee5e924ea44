// Stand-in for Urban Airship's UAirship (com.urbanairship): takes off at once, without any server.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    private static UAirship sharedAirship;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager = new PushManager();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private UAirship(AirshipConfigOptions airshipConfigOptions) {
        this.airshipConfigOptions = airshipConfigOptions;
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    /**
     * Take-off finishes inside takeOff, so this is true exactly when isFlying is.
     */
    public static synchronized boolean isTakingOff() {
        return sharedAirship != null;
    }

    /**
     * Runs the callbacks that shared() queued before take-off.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        // A second takeOff replaces the shared instance here, whereas the real SDK logs an error
        // and keeps the first one.
        sharedAirship = new UAirship(options);
        for (OnReadyCallback callback : pendingCallbacks) {
            callback.onAirshipReady(sharedAirship);
        }
        pendingCallbacks.clear();
    }

    public static synchronized void shared(OnReadyCallback callback) {
        if (sharedAirship != null) {
            callback.onAirshipReady(sharedAirship);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
