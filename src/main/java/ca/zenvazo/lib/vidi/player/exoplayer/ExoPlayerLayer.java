/*
 * Defines a VideoPlayerLayer that exposes the underlying ExoPlayer Player through getPlayer. It
 * reports two event streams to separately registered listeners. OnPlayerEventListener gets
 * playback state transitions, from play through finish or error. OnAdEventListener gets IMA ad
 * lifecycle callbacks.
 */
package ca.zenvazo.lib.vidi.player.exoplayer;

import ca.zenvazo.lib.vidi.player.VideoPlayerLayer;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

public interface ExoPlayerLayer extends VideoPlayerLayer {

    /**
     * Player event listener for listening to events passed from the underlying player instance
     */
    interface OnPlayerEventListener {
        void onPlayerPlay();
        void onPlayerPause();
        void onPlayerIdle();
        void onPlayerBuffering();
        void onPlayerFinish();
        /**
         * A failure arrives as the ExoPlaybackException itself, not as a code, so a listener can
         * inspect its cause.
         */
        void onPlayerError(ExoPlaybackException exception);
    }

    /**
     * Interface definition for a callback to be invoked when an ad player event
     * occurs.
     */
    interface OnAdEventListener {
        void onContentPause(Ad ad);
        void onContentResume();
        /**
         * onError and onLog carry a numeric code, a type and a message rather than an Ad, so they
         * can report events not tied to a single ad.
         */
        void onError(int code, String type, String msg);
        void onLog(int code, String type, String msg);
        void onLoaded(Ad ad);
        void onPause(Ad ad);
        void onPlay(Ad ad);
        void onProgress(Ad ad);
        void onResume(Ad ad);
        void onComplete(Ad ad);
        void onAllAdsCompleted();
    }

    void addOnPlayerEventListener(OnPlayerEventListener listener);

    Player getPlayer();

    void removeOnPlayerEventListener(OnPlayerEventListener listener);

    void addOnAdEventListener(OnAdEventListener listener);

    void removeOnAdEventListener(OnAdEventListener listener);
}
