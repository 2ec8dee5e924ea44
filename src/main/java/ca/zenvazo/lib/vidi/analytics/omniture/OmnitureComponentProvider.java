package ca.zenvazo.lib.vidi.analytics.omniture;

import android.content.Context;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;

/**
 * Factory class to build Omniture {@link AnalyticsComponent}.
 */

public class OmnitureComponentProvider {

    /**
     * Entry point for buildComponent Omniture plugin after configuration is provided.
     *
     * @param appContext             Instance of {@link Context} for Omniture tracker.
     * @param config A {@link AnalyticsData} with the configuration values.
     *
     */
    public static AnalyticsComponent buildComponent(Context appContext,
                                                           final AnalyticsData config) {
        OmnitureConfig omnitureConfig = new OmnitureConfig();
        // Building the component is handed to OmnitureConfig, which gets the caller's
        // configuration values.
        return omnitureConfig.getPlugin(appContext, config);
    }
}
