/*
 * Single callback that takes each player error as a VideoPlayerError.
 */
package ca.zenvazo.lib.vidi.player;

/**
 * Receives the player errors reported by the video player controller.
 */
public interface VideoPlayerErrorListener {
    void onPlayerError(VideoPlayerError videoPlayerError);
}
