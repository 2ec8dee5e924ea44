package ca.zenvazo.lib.shared.analytics.manager;

import android.os.Bundle;
import android.view.View;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;

import com.google.ads.interactivemedia.v3.api.AdsManager;

/**
 * Routes each posted event by name to the components that list that name among their supported
 * events. It also relays IMA ads manager changes to registered listeners.
 */
@Deprecated
public interface AnalyticsManager {

    /**
     * Method to post an event to the manager
     *
     * @param event the analytics event to be posted
     */
    void pushEvent(AnalyticsEvent event);

    /**
     * Add an analytics component which will be notified of any relevant AnalyticsEvents posted to
     * the AnalyticsManager.
     *
     * @param component The analytics component to be added
     */
    void addAnalyticsComponent(AnalyticsComponent component);

    /**
     * Remove an analytics component which will no longer be notified of any relevant AnalyticsEvents
     * posted to the AnalyticsManager.
     *
     * @param component The analytics component to be removed
     */
    void removeAnalyticsComponent(AnalyticsComponent component);

    /**
     * Method to add extra info to all analytics events.  Extras are merged into each posted
     * event and take precedence over event values with the same key.
     *
     * @param bundle the extras to be added
     */
    void setExtras(Bundle bundle);

    /**
     * Method to get the extras
     *
     * @return the extras
     */
    Bundle getExtras();

    /**
     * Called when an Ads Manager changes  This allows an analytics implementation to sub itself to
     * monitor the ads manager details
     *
     * @param adsManager The IMA ads manager
     * @param view       The IMA ads view
     */
    void onNewAdsManager(AdsManager adsManager, View view);


    /**
     * Allows for any interested parties to listen for the IMA metrics
     *
     * @param listener The listener to be added
     */
    void addImaMetricsListener(ImaMetricsListener listener);

    //listen for any new IMA ad manager objects
    interface ImaMetricsListener {
        /**
         * Called with each new IMA ads manager and its ad view, passed through from
         * onNewAdsManager.
         */
        void onManagerChanged(AdsManager adsManager, View view);
    }
}
