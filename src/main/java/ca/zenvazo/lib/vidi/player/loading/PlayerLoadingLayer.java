package ca.zenvazo.lib.vidi.player.loading;

import ca.zenvazo.lib.vidi.player.VideoPlayerLayer;

/**
 * Layer covering the player while a video is loading or buffering.
 */
public interface PlayerLoadingLayer extends VideoPlayerLayer {
    /**
     * Action to perform once the video is selected, but loading assets and ads are still in
     * progress or important to be seen by the user.
     */
    void onVideoLoad();

    /**
     * Action to perform when the player is buffering the content.
     */
    void onVideoBuffering();
}
