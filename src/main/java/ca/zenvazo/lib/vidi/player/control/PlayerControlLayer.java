/*
 * Defines the contract for a player control overlay that is also a VideoPlayerLayer. The player
 * pushes state into it: play and pause, position, cast, caption and up-next changes. User actions
 * go back out through OnEventListener callbacks, which the player registers and unregisters with
 * the add and remove methods. getSegmentNumber and getTotalSegments let the player ask the layer
 * for its segment index and count.
 */
package ca.zenvazo.lib.vidi.player.control;

import android.os.Bundle;

import ca.zenvazo.lib.vidi.player.VideoPlayerLayer;

import com.google.android.exoplayer2.Player;

public interface PlayerControlLayer extends VideoPlayerLayer {
    /**
     * Control layer event listener, which is to be implemented in the player object itself for
     * commanding the player.
     */
    interface OnEventListener {
        void onZoomStateChange();
        void onCaptionStateChange();
        void onScrubStart();
        void onPositionChange(int videoPosition);
        void onScrubStop();
        void onPlayClick();
        void onFastForwardClick();
        void onRewindClick();
        void onBackClick();
        void onInfoClick();
        void onEpisodesClick();
        void onLayerClick();
        void onUpnextClick();
    }

    void setLiveShowName(String name);
    void setPlayer(Player player);
    void onVideoPlay();
    void onVideoPause();
    void onCastStateChange(int controllerState);
    void onCaptionStateChange(int captionState);
    void onVideoPositionChange(int totalTimeMs);
    void onUpnextStateChange(int state, Bundle extra);
    void addOnEventListener(PlayerControlLayer.OnEventListener listener);
    void removeOnEventListener(PlayerControlLayer.OnEventListener listener);
    int getSegmentNumber();
    int getTotalSegments();
}
