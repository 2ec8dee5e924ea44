package ca.zenvazo.lib.shared.analytics.manager;

/**
 * Lazily creates a single shared DefaultAnalyticsManager.
 */
@Deprecated
public class AnalyticsManagerProvider {

    private static AnalyticsManager analyticsManager = null;

    /**
     * Method to get instance of analytics manager, creates a non-null instance if its null
     *
     * @return AnalyticsManager
     */
    public static AnalyticsManager getInstance() {
        // Not synchronized. Two threads calling this at the same time could each create their own
        // instance.
        if (analyticsManager == null) {
            analyticsManager = new DefaultAnalyticsManager();
        }
        return analyticsManager;
    }
}
