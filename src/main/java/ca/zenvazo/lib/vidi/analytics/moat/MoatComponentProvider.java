package ca.zenvazo.lib.vidi.analytics.moat;

import android.app.Application;

/**
 * Factory class to build {@link MoatAnalyticsComponent}.
 */

public class MoatComponentProvider {

    /**
     * Entry point for building the Moat plugin.
     *
     * @param app             Instance of {@link Application} to handle Moat Analytics lifecycle.
     * @param partnerCode String representing partner code for Moat authentication.
     * @return Instance of {@link MoatAnalyticsComponent} ready to use.
     */
    public static MoatAnalyticsComponent getMoatAnalyticsComponent(Application app,
                                                              String partnerCode) {
        // Every call builds a new component and so starts Moat again; callers keep one instance.
        return new MoatAnalyticsComponent(app, partnerCode);
    }
}
