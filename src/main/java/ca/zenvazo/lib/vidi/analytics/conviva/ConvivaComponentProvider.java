/*
 * Static factory for the Conviva analytics component: the app hands in its context and data, and
 * all checking and building is left to ConvivaConfig.
 */
package ca.zenvazo.lib.vidi.analytics.conviva;

import android.content.Context;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;

/**
 * Builds Conviva analytics component
 */
public class ConvivaComponentProvider {

    /**
     * @param context           provided by the app
     * @param convivaAnalyticsData containing customer key and gateway url
     * @return the Analytics component to be enabled, or null when the data is missing or incomplete
     */
    public static AnalyticsComponent buildComponent(final Context context, final AnalyticsData convivaAnalyticsData) {
        // A fresh ConvivaConfig on each call, so nothing is kept between builds.
        return new ConvivaConfig().getPlugin(context, convivaAnalyticsData);
    }
}
