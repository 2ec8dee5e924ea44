// Stand-in for Conviva's client API (com.conviva.api 2.x): builds the Android platform interface.
package com.conviva.api;

import android.content.Context;

import com.conviva.api.system.SystemInterface;

public final class AndroidSystemInterfaceFactory {

    private AndroidSystemInterfaceFactory() {
    }

    /**
     * The context is ignored here; Conviva's factory builds its Android interface on it.
     */
    public static SystemInterface buildSecure(Context context) {
        return new SystemInterface();
    }
}
