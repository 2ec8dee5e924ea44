// Stand-in for the Krux SDK (com.krux.androidsdk.aggregator): keeps the page views and events it gets; sends nothing.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class KruxEventAggregator {

    private static final List<Pair<String, Bundle>> pageViews = new ArrayList<>();
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static String configId;

    private KruxEventAggregator() {
    }

    /**
     * There is no segment server, so the callback is told "no segments" (an empty string), posted
     * to the main thread as the answer to a request would be.
     */
    public static synchronized void initialize(Context context, String configId, final KruxSegments segmentsCallback,
                                               boolean debug) {
        KruxEventAggregator.configId = configId;
        if (segmentsCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    segmentsCallback.getSegments("");
                }
            });
        }
    }

    /**
     * The user attributes are dropped, and nothing is sent anywhere, unlike the real SDK, which
     * reports the page view to its server.
     */
    public static synchronized void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        pageViews.add(Pair.create(pageName, pageAttributes));
    }

    public static synchronized void fireEvent(String eventName, Bundle attributes) {
        events.add(Pair.create(eventName, attributes));
    }

    public static synchronized String getConfigId() {
        return configId;
    }

    /**
     * Page name and page attributes of each trackPageView call, oldest first.
     */
    public static synchronized List<Pair<String, Bundle>> getPageViews() {
        return new ArrayList<>(pageViews);
    }

    /**
     * Name and attributes of each fireEvent call, oldest first.
     */
    public static synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(events);
    }
}
