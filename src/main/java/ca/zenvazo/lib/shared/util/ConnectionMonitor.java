/*
 * Tracks the device's active network type by registering itself for connectivity broadcasts in its
 * constructor and keeping the last known type in a field. Each broadcast refreshes that field;
 * when a listener was given, broadcasts other than the initial sticky one also notify it, with
 * null meaning no network. While a connection is still settling the stored type is left alone and
 * nothing is notified. release() undoes the registration made in the constructor.
 */
package ca.zenvazo.lib.shared.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

/**
 * A broadcast receiver that provides useful connectivity information.
 */
public class ConnectionMonitor extends BroadcastReceiver {

    /**
     * Connection Types.
     */
    public enum ConnectionType {
        WIFI(ConnectivityManager.TYPE_WIFI),
        MOBILE(ConnectivityManager.TYPE_MOBILE),
        ETHERNET(ConnectivityManager.TYPE_ETHERNET);

        private final int type;

        ConnectionType(int type) {
            this.type = type;
        }

        /**
         * Maps a ConnectivityManager type constant back to an enum value; any other type, such as
         * a VPN network, gives null.
         */
        static ConnectionType valueOf(int type) {
            for (ConnectionType connectionType : values()) {
                if (connectionType.type == type) {
                    return connectionType;
                }
            }
            return null;
        }
    }

    /**
     * Network Connection Listener.
     */
    public interface Listener {
        void onNetworkChange(ConnectionType connectionType);
    }

    private final Log log;
    private Context context;
    private ConnectivityManager connectivityManager;

    private Listener listener;
    private ConnectionType connectionType;

    public ConnectionMonitor(Context context) {
        this(context, null);
    }

    public ConnectionMonitor(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.log = LogFactory.newInstance();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration can deliver the sticky connectivity broadcast right away; setConnectionType
        // also fills the type from the current state without waiting for any broadcast.
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setConnectionType();
    }

    private void setConnectionType() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            log.d("No network connection available.");
            connectionType = null;
        } else if (networkInfo.isConnectedOrConnecting() && !networkInfo.isConnected()) {
            log.d("Waiting for the network connection to settle...");
        } else if (networkInfo.isConnected()) {
            connectionType = ConnectionType.valueOf(networkInfo.getType());
            log.d("Network connection " + connectionType + " available.");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without a listener, or for the sticky broadcast delivered on registration, only the
        // stored type is refreshed and no callback is made.
        if (listener == null || isInitialStickyBroadcast()) {
            setConnectionType();
            return;
        } else {
            log.d("Network change broadcast received.");
        }
        
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Losing the network clears the stored type and notifies the listener with null.
        if (networkInfo == null) {
            connectionType = null;
            log.d("No network connection available, notifying network connection listener.");
            listener.onNetworkChange(null);
            return;
        }

        if (networkInfo.isConnectedOrConnecting() && !networkInfo.isConnected()) {
            log.d("Waiting for the network connection to settle...");
            return;
        }

        // Queries the active network again, so the listener receives the freshly stored type,
        // which is null for a network kind not in ConnectionType.
        setConnectionType();
        log.d("Notifying network connection listener.");
        listener.onNetworkChange(connectionType);
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void release() {
        // A second call skips unregistering because context is already null.
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
        connectivityManager = null;
    }
}
