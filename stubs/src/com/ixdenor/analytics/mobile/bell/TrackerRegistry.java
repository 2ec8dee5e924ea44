// Stand-in for the viewability SDK's registry of bridges and trackers (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

final class TrackerRegistry {

    private static final TrackerRegistry INSTANCE = new TrackerRegistry();

    private final Set<JsBridge> bridges = Collections.newSetFromMap(new WeakHashMap<JsBridge, Boolean>());
    private final Set<Tracker> trackers = Collections.newSetFromMap(new WeakHashMap<Tracker, Boolean>());

    static TrackerRegistry getInstance() {
        return INSTANCE;
    }

    synchronized void registerBridge(Context context, JsBridge bridge) {
        bridges.add(bridge);
    }

    synchronized void unregisterBridge(JsBridge bridge) {
        bridges.remove(bridge);
    }

    synchronized void registerTracker(Context context, Tracker tracker) {
        trackers.add(tracker);
    }

    synchronized void unregisterTracker(Tracker tracker) {
        trackers.remove(tracker);
    }
}
