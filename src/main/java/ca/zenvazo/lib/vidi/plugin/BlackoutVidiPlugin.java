/*
 * Relays a periodic heartbeat to the plugin's callback: initialize registers an inner listener
 * with the shared HeartbeatProvider, release unregisters that same listener, and on each beat the
 * callback is invoked with a null result while the activity is running.
 */
package ca.zenvazo.lib.vidi.plugin;

import android.app.Activity;
import android.os.Bundle;

import ca.zenvazo.lib.shared.heartbeat.Heartbeat;
import ca.zenvazo.lib.shared.heartbeat.HeartbeatProvider;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

/**
 * Class that notifies its callback on blackout heartbeats
 */
public class BlackoutVidiPlugin implements VidiPlugin {
    private Log log = LogFactory.newInstance();
    private Callback callback;
    /**
     * Created once in the constructor and kept in this field so release unregisters the exact
     * instance that initialize registered.
     */
    private Heartbeat.Listener blackoutHeartbeatListener;
    private Activity activity;

    public BlackoutVidiPlugin(Activity activity) {
        this.activity = activity;
        blackoutHeartbeatListener = new BlackoutHeartbeatListener();
    }

    @Override
    public void refresh(Bundle refreshData) {}

    @Override
    public void initialize() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + BlackoutVidiPlugin.class.getSimpleName() + " initialized");
        // register with heartbeat every 20 seconds
        HeartbeatProvider.getInstance().register(blackoutHeartbeatListener, 20);
    }

    @Override
    public void release() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + BlackoutVidiPlugin.class.getSimpleName() + " released");
        // Unregister from heartbeat
        HeartbeatProvider.getInstance().unregister(blackoutHeartbeatListener);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // Listener for blackout heartbeats
    private class BlackoutHeartbeatListener implements Heartbeat.Listener {
        @Override
        public void onHeartBeat() {
            // Skip if activity is not running
            if (!ApplicationUtil.isActivityRunning(activity)) {
                // Beats that arrive while the activity is not running are dropped, not queued for
                // later.
                return;
            }

            // notify the callback with an empty result
            if (callback != null) {
                // The plugin itself is passed as the second argument so a callback shared by
                // several plugins can tell which one fired.
                callback.onResult(null, BlackoutVidiPlugin.this);
            }
        }
    }
}
