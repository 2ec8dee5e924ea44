/*
 * Holds an immutable key and url that concrete subclasses pass to the constructor; neither value
 * is checked, so either may be null or empty.
 */
package ca.zenvazo.lib.shared.analytics.data;

/**
 * Key and url an analytics component is configured with; what each means is up to the component.
 */
@Deprecated
public abstract class AnalyticsData {
    private final String key;
    private final String url;

    public AnalyticsData(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
