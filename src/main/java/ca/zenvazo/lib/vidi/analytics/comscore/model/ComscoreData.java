package ca.zenvazo.lib.vidi.analytics.comscore.model;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;

/**
 * Comscore data config model used for the creation of the component
 */
public class ComscoreData extends AnalyticsData {

    private String publisherId;

    public String getPublisherId() {
        return publisherId;
    }

    public ComscoreData(final String key, final String publisherId) {
        // The url slot of the base data is always null for Comscore.
        super(key, null);
        this.publisherId = publisherId;
    }
}
