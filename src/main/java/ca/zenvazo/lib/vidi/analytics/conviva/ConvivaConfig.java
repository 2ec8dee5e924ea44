/*
 * Holds the Conviva customer key and gateway URL and creates the Conviva component from generic
 * analytics data. getPlugin returns null for null data or for an empty key or URL; otherwise it
 * runs the Builder, whose build requires a customer key, and passes the resulting config to the
 * component constructor.
 */
package ca.zenvazo.lib.vidi.analytics.conviva;

import android.content.Context;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.exception.BMIllegalStateException;

/**
 * Conviva data builder used for the creation of the component
 */
public class ConvivaConfig
{
    /**
     * Public fields are read directly by the component when it builds client settings.
     */
    public String gateway_url_key;
    public String customer_key;

    /**
     * Leaves both fields null; it exists so getPlugin can be called on a plain instance.
     */
    ConvivaConfig()
    {
    }

    private ConvivaConfig(final Builder builder)
    {
        gateway_url_key = builder.gatewayUrlKey;
        customer_key = builder.customerKey;
    }


    /**
     * Returns null instead of throwing when the data, key or URL is missing, so callers must
     * handle a null component.
     */
    public AnalyticsComponent getPlugin(final Context context, final AnalyticsData convivaAnaliticsData)
    {
        if (convivaAnaliticsData == null) {
            return null;
        }
        String key = convivaAnaliticsData.getKey();
        String url = convivaAnaliticsData.getUrl();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
            // The key was already checked as non-empty, so build's customer-key check cannot throw
            // on this path.
            ConvivaConfig analyticsConfig = new Builder()
                    .customerKey(key)
                    .gatewayUrlKey(url)
                    .build();
            return new ConvivaAnalyticsComponent(context, analyticsConfig);
        }
        return null;
    }

    /**
     * Helper to add optional parameters
     */
    public static final class Builder
    {
        private String gatewayUrlKey;
        private String customerKey;

        public Builder()
        {
        }

        /**
         * @return config object with the parameters added
         */
        public ConvivaConfig build() throws BMIllegalStateException
        {
            // Only the customer key is required here; an empty gateway URL is accepted.
            if (TextUtils.isEmpty(customerKey)) {
                throw new BMIllegalStateException("customerKey");
            }

            return new ConvivaConfig(this);
        }

        /**
         * @param gatewayUrlKey to pass as a conviva initialization parameter
         */
        public Builder gatewayUrlKey(final String gatewayUrlKey)
        {
            this.gatewayUrlKey = gatewayUrlKey;
            // Returns the same builder so calls can be chained.
            return this;
        }

        /**
         * @param customerKey to pass as a conviva initialization parameter
         */
        public Builder customerKey(final String customerKey)
        {
            this.customerKey = customerKey;
            return this;
        }
    }
}
