/*
 * Four playback states; ad playback has its own PLAYING_AD state.
 */
package ca.zenvazo.lib.vidi.player.state;

/**
 * Playback state kept by the video player controller.
 */
public enum PlayerState {
    PLAYING,
    PLAYING_AD,
    PAUSE,
    STOP
}
