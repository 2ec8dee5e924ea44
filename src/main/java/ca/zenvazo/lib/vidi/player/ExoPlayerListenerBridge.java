/*
 * Process-wide holder for an ExoPlayer analytics listener. The single instance is created lazily
 * on the first getInstance call.
 */
package ca.zenvazo.lib.vidi.player;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

public class ExoPlayerListenerBridge {
    private static ExoPlayerListenerBridge instance;

    private AnalyticsListener videoRendererEventListener;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized ExoPlayerListenerBridge getInstance() {
        if (instance == null) {
            instance = new ExoPlayerListenerBridge();
        }
        return instance;
    }

    public AnalyticsListener getVideoRenderEventListener() {
        return videoRendererEventListener;
    }
}
