// Stand-in for the viewability SDK's tracker factory (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

public class MoatFactory {

    public static MoatFactory create() {
        return new MoatFactory();
    }

    public IMATrackerManager createCustomTracker(IMAMoatPlugin plugin) {
        return new IMATrackerManager(plugin.partnerCode);
    }
}
