package ca.zenvazo.lib.vidi.analytics.moat;

import android.app.Application;
import android.view.View;

import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManager;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.ixdenor.analytics.mobile.bell.IMAMoatPlugin;
import com.ixdenor.analytics.mobile.bell.IMATrackerManager;
import com.ixdenor.analytics.mobile.bell.MoatAnalytics;
import com.ixdenor.analytics.mobile.bell.MoatFactory;
import com.ixdenor.analytics.mobile.bell.MoatOptions;

/**
 * Implementation of {@link AnalyticsManager.ImaMetricsListener} for Moat Analytics.
 */

public class MoatAnalyticsComponent implements AnalyticsManager.ImaMetricsListener {

    private IMATrackerManager moatTracker;
    private static MoatFactory factory;

    /**
     * Initializes plugin.
     * @param app             Instance of {@link Application} to handle Moat Analytics lifecycle.
     * @param partnerCode String representing partner code for Moat authentication.
     */
    public MoatAnalyticsComponent(Application app,
                                  final String partnerCode) {
        // Moat must be started on the application before the factory is created, so these steps
        // stay in this order.
        final MoatOptions options = new MoatOptions();
        options.loggingEnabled = true;
        MoatAnalytics.getInstance().start(options, app);
        // The factory is static, so each new component replaces the one held by any earlier
        // instance.
        factory = MoatFactory.create();
        moatTracker = factory.createCustomTracker(new IMAMoatPlugin(partnerCode));
    }

    @Override
    public void onManagerChanged(AdsManager adsManager, View adView) {
        // Each new ads manager must be handed to the tracker, or ads served through it are not
        // measured.
        moatTracker.onNewAdsManager(adsManager,adView);
    }
}
