// Stand-in for the viewability SDK's MoatAnalytics implementation (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

import android.app.Application;

final class AnalyticsImpl extends MoatAnalytics {

    private MoatOptions options;

    @Override
    public synchronized void start(MoatOptions options, Application application) {
        this.options = options;
        Platform.setContext(application);
    }

    synchronized boolean isEnabled() {
        return options != null;
    }
}
