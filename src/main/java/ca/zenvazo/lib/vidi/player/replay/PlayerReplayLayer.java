/*
 * A player layer that reports replay clicks to registered OnEventListener callbacks.
 */
package ca.zenvazo.lib.vidi.player.replay;

import ca.zenvazo.lib.vidi.player.VideoPlayerLayer;

public interface PlayerReplayLayer extends VideoPlayerLayer {
    interface OnEventListener {
        void onReplayClick();
    }
    void addOnEventListener(OnEventListener onEventListener);
}
