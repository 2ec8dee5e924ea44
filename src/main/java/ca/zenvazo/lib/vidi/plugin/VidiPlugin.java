package ca.zenvazo.lib.vidi.plugin;

import android.os.Bundle;

public interface VidiPlugin {
    interface Callback {
        /**
         * Result may be null, meaning an empty or failed result.
         */
        void onResult(Bundle result, VidiPlugin vidiPlugin);
    }

    /**
     * Plugin should perform its initialization logic here
     */
    void initialize();

    /**
     * Indicate to the plugin to perform a refresh
     */
    void refresh(Bundle refreshData);

    /**
     * Indicate to the plugin to perform a release
     */
    void release();

    /**
     * Sets the {@link Callback}
     *
     * @param callback the callback notified with plugin results
     */
    void setCallback(Callback callback);
}
