package ca.zenvazo.lib.vidi.player.cast;

import com.google.android.gms.cast.framework.CastSession;

/**
 * Mobile cast connection listener
 */
public interface CastConnectionListener {
    /**
     * Called when cast state connected to cast receiver
     * @param castSession cast connection
     */
    void onCastConnected(CastSession castSession);

    /**
     * Called when cast state disconnected from cast receiver
     */
    void onCastDisconnected();
}
