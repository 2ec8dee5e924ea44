package ca.zenvazo.lib.shared.analytics.plugin;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;

import java.util.List;

/**
 * Receives the events posted to an AnalyticsManager whose names it lists in
 * {@link #getSupportedEvents()}.
 */
@Deprecated
public interface AnalyticsComponent {

    /**
     * Called for each posted event with a supported name; the bundle already holds the manager's
     * extras.
     */
    void onEventPosted(AnalyticsEvent event);

    /**
     * Names of the events this component wants, read when it is added or removed.
     */
    List<String> getSupportedEvents();
}
