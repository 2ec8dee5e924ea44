// Stand-in for Amazon Publisher Services (com.amazon.device.ads) registration; no ads are served.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {

    private static final AdRegistration INSTANCE = new AdRegistration();

    private AdRegistration() {
    }

    /**
     * The key and context are ignored here; Amazon's getInstance sets up the SDK with that app
     * key.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        return INSTANCE;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void useGeoLocation(boolean enable) {
    }
}
