/*
 * Contract for a player fragment: exposes its controller, handles blackout and up-next content,
 * and declares an attach callback.
 */
package ca.zenvazo.lib.vidi.player.activity;

import android.os.Bundle;

import ca.zenvazo.lib.vidi.player.controller.VideoPlayerController;

public interface VideoPlayerFragment {
    VideoPlayerController getController();

    void handleBlackout(boolean isBlackOut, String blackoutMessage);

    void handleUpNextContent(Bundle extra);

    interface Callback {

        void onAttach();
    }
}
