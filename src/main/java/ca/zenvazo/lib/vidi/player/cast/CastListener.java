/*
 * Receives play state changes and errors from the cast receiver's player.
 */
package ca.zenvazo.lib.vidi.player.cast;

public interface CastListener {
    void onPlayerIdle();

    void onPlayerLoading();

    void onPlayerBuffering();

    void onPlayerPlay();

    void onPlayerPause();

    void onPlayerFinish();

    void onPlayerError(String message);
}
