/*
 * Provides the player's default look: drawable resource IDs for each control icon, a brand colour
 * as a hex string and a text colour resource. Every method returns a constant. None of them is
 * final, so a subclass can change any single value by overriding its method.
 */
package ca.zenvazo.lib.vidi.player.style;

import ca.zenvazo.lib.vidi.player.R;

public class VideoPlayerStyle {
    public int getPlayPauseDrawable() {
        return R.drawable.bml_player_control_play_pause;
    }

    public int getZoomDrawable() {
        return R.drawable.bml_player_control_zoom;
    }

    public int getCaptioningDrawable() {
        return R.drawable.bml_player_control_captioning;
    }

    public int getFrCaptioningDrawable() {
        return R.drawable.bml_player_control_captioning_fr;
    }

    public int getInfoDrawable() {
        return R.drawable.bml_player_control_info;
    }

    public int getRewindDrawable() {
        return R.drawable.bml_player_control_rewind;
    }

    public int getForwardDrawable() {
        return R.drawable.bml_player_control_fast_forward;
    }

    public int getBackDrawable() {
        return R.drawable.bml_player_control_back;
    }

    public int getEpisodesDrawable() {
        return R.drawable.bml_player_control_episodes;
    }

    public String getBrandColorHex() {
        return "#ff4444";
    }

    public int getTextColorResId() {
        // Returns a platform colour resource ID, not a colour value; it must be resolved through
        // Resources before use.
        return android.R.color.white;
    }
}
