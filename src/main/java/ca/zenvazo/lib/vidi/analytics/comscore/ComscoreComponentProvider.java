package ca.zenvazo.lib.vidi.analytics.comscore;

import android.content.Context;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;

/**
 * Builds Comscore analytics component
 */
public class ComscoreComponentProvider {

    /**
     * @param context             provided by the app
     * @param comscoreAnalyticsData containing key and publisher id
     * @return the Analytics component to be enabled
     */
    public static AnalyticsComponent buildComponent(final Context context, final AnalyticsData comscoreAnalyticsData) {
        // A new config is created for every call; the result may be null when the data is missing
        // or incomplete.
        return new ComscoreConfig().getPlugin(context, comscoreAnalyticsData);
    }
}
