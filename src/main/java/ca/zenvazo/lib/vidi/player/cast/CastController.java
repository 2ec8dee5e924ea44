package ca.zenvazo.lib.vidi.player.cast;

import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;

/**
 * Playback commands sent to a cast receiver session.
 */
public interface CastController {
    /**
     * Load video on the play session
     * @param videoMetadata metadata to load
     * @param position initial position to start play on chromecast
     */
    void load(VideoMetadata videoMetadata, float position);

    /**
     * Play loaded video on the player session of the chromecast
     */
    void play();

    /**
     * Pause loaded video on the player session of the chromecast
     */
    void pause();

    /**
     * Get status of video on the player of the chromecast
     */
    void statusRequest();

    /**
     * Set receiver for cast player events receiver
     * @param castListener player event listener
     */
    void setCastListener(CastListener castListener);

    /**
     * Remove listener when mobile player disconnected or stopped
     */
    void removeCastListener();

    /**
     * Release resources used for chromecast when mobile player stopped
     */
    void release();
}
