/*
 * Contract for a player layer that receives integer player states and can be released.
 */
package ca.zenvazo.lib.vidi.player;

public interface VideoPlayerLayer {

    void release();

    void onStateChange(int playerState);
}
