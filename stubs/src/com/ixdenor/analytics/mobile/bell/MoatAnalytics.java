// Stand-in for the viewability SDK's entry point (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

import android.app.Application;

public abstract class MoatAnalytics {

    private static final MoatAnalytics INSTANCE = new AnalyticsImpl();

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public abstract void start(MoatOptions options, Application application);
}
