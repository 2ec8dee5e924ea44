// Stand-in for Google Analytics' Tracker: keeps the hits it is sent, each with the screen name set at that time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private final List<Map<String, String>> mSent = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        final Map<String, String> kept = new HashMap<>(hit);
        kept.put("&tid", mTrackingId);
        kept.put("&cd", mScreenName);
        // Hits are only kept in memory here; the real tracker dispatches them to the analytics
        // service.
        mSent.add(kept);
    }

    public List<Map<String, String>> getSentHits() {
        return mSent;
    }
}
