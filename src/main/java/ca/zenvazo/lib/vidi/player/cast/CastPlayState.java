/*
 * Seven receiver player states, with ordinals 0 (IDLE) to 6 (ERROR) in declared order.
 */
package ca.zenvazo.lib.vidi.player.cast;

/**
 * Last receiver player state recorded by CastManager.
 */
public enum CastPlayState {
    IDLE,
    LOADING,
    BUFFERING,
    PLAYING_CONTENT,
    PAUSED,
    FINISHED_PLAYING,
    ERROR
}
