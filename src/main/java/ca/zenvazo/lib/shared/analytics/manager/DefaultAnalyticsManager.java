/*
 * Routes analytics events by name to the components that list that name among their supported
 * events, and merges shared extras into each event first. Components are kept in a per-event list.
 * An event whose name has no registered component is dropped without notice. It also passes each
 * new IMA ads manager and view on to its registered metrics listeners.
 */
package ca.zenvazo.lib.shared.analytics.manager;

import android.os.Bundle;
import android.view.View;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;

import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class DefaultAnalyticsManager implements AnalyticsManager {

    /**
     * Maps an event name to the components subscribed to it, and a component appears under each
     * name it supports.
     */
    private HashMap<String, List<AnalyticsComponent>> eventComponentMap;
    private List<ImaMetricsListener> imaMetricsListeners = new ArrayList<>();
    private Bundle extras;

    public DefaultAnalyticsManager() {
        init();
    }

    private void init() {
        eventComponentMap = new HashMap<>();
        extras = new Bundle();
    }

    @Override
    public void pushEvent(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Builds a new bundle with the event's values first and the extras second, so extras win
        // on shared keys. For example, an event {screen: home} with extras {screen: x, user: 1} is
        // delivered as {screen: x, user: 1}.
        bundle.putAll(event.getBundle());

        if (extras != null) {
            bundle.putAll(extras);
        }

        String name = event.getName();
        // Components get this new event, so the caller's event bundle is left unchanged.
        event = new AnalyticsEvent(name, bundle);

        if (eventComponentMap.containsKey(name)) {
            List<AnalyticsComponent> componentList = eventComponentMap.get(name);
            for (AnalyticsComponent c : componentList) {
                c.onEventPosted(event);
            }
        }
    }

    @Override
    public void addAnalyticsComponent(AnalyticsComponent component) {
        if (component == null || component.getSupportedEvents() == null) {
            return;
        }

        for (String event : component.getSupportedEvents()) {
            List<AnalyticsComponent> componentList;
            if (eventComponentMap.containsKey(event)) {
                componentList = eventComponentMap.get(event);
            } else {
                // Copy-on-write lists let a component be removed while pushEvent is iterating the
                // same list, without ConcurrentModificationException.
                componentList = new CopyOnWriteArrayList<>();
            }
            // Adding the same component twice puts it in the list twice, so it receives each
            // matching event twice.
            componentList.add(component);
            eventComponentMap.put(event, componentList);
        }
    }

    @Override
    public void removeAnalyticsComponent(AnalyticsComponent component) {
        if (component == null || component.getSupportedEvents() == null) {
            return;
        }

        for (String event : component.getSupportedEvents()) {
            if (!eventComponentMap.containsKey(event)) {
                continue;
            }
            List<AnalyticsComponent> componentList = eventComponentMap.get(event);
            // Removes one occurrence for each supported event, matched by identity, so a component
            // added twice stays subscribed once.
            for (AnalyticsComponent c : componentList) {
                if (c == component) {
                    componentList.remove(component);
                    break;
                }
            }
        }
    }

    @Override
    public void setExtras(Bundle bundle) {
        if (bundle != null) {
            // Merges into the existing extras instead of replacing them, and keys that are already
            // set are overwritten.
            extras.putAll(bundle);
        }
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void onNewAdsManager(AdsManager adsManager, View view) {
        for (ImaMetricsListener listener : imaMetricsListeners) {
            listener.onManagerChanged(adsManager, view);
        }
    }

    @Override
    public void addImaMetricsListener(ImaMetricsListener listener) {
        // The contains check uses equals, so an equal listener is registered only once and is
        // called in the order it was added.
        if (!imaMetricsListeners.contains(listener)) {
            imaMetricsListeners.add(listener);
        }
    }
}
