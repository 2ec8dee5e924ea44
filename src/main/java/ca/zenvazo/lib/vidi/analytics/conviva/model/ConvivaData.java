package ca.zenvazo.lib.vidi.analytics.conviva.model;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;

/**
 * Entity representing data for configuration of Conviva Analytics.
 */

public class ConvivaData extends AnalyticsData {

    /**
     * Initializes data for Conviva configuration.
     *
     * @param customerKey String representing customer key for Conviva configuration.
     * @param appName String representing application name for Conviva configuration.
     */
    public ConvivaData(String customerKey, String appName) {
        // The customer key and app name go to AnalyticsData unchanged; this class adds no fields
        // of its own.
        super(customerKey, appName);
    }
}
