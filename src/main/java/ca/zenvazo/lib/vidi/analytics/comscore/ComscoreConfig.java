package ca.zenvazo.lib.vidi.analytics.comscore;

import android.content.Context;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.vidi.analytics.comscore.model.ComscoreData;

/**
 * Builds components related to Comscore analytics
 */
public class ComscoreConfig {

    /**
     * @param context             provided by the app
     * @param comscoreAnalyticsData containing key and publisher id
     * @return the Comscore analytics component to be enabled
     */
    public AnalyticsComponent getPlugin(final Context context, final AnalyticsData comscoreAnalyticsData) {
        if (comscoreAnalyticsData == null) {
            return null;
        }
        // The cast throws ClassCastException when the data is not a ComscoreData.
        ComscoreData comscoreKeyPublisherKey = (ComscoreData) comscoreAnalyticsData;
        // Both the key and the publisher id must be non-empty, otherwise no component is built and
        // null is returned.
        if (!TextUtils.isEmpty(comscoreKeyPublisherKey.getKey()) && !TextUtils.isEmpty(comscoreKeyPublisherKey.getPublisherId())) {
            return new ComscoreAnalyticsComponent(context, comscoreKeyPublisherKey);
        }
        return null;
    }
}
