/*
 * Wraps a Preferences store named "bml_player_preferences" with typed getters and setters for
 * player options. Each option lives under its own fixed key, so a key must stay unchanged for
 * earlier stored values to be read back.
 */
package ca.zenvazo.lib.vidi.player;

import android.content.Context;

import ca.zenvazo.lib.shared.persistence.Preferences;

public class VideoPlayerPreferences {
    private final Preferences preferences;

    public VideoPlayerPreferences(Context context) {
        preferences = new Preferences(context, "bml_player_preferences");
    }

    /**
     * Despite the parameter name, the value is stored under the cellular-allowed key that
     * isCellularAllowed reads.
     */
    public void setCellularAllowed(boolean cellularStreamingNeverAsk) {
        preferences.putBoolean("is_cellular_allowed", cellularStreamingNeverAsk);
    }

    public boolean isCellularAllowed() {
        return preferences.getBoolean("is_cellular_allowed");
    }

    public void setCaptioningEnabled(boolean captionsState) {
        preferences.putBoolean("is_captioning_enabled", captionsState);
    }

    public boolean isCaptioningEnabled() {
        return preferences.getBoolean("is_captioning_enabled");
    }

    public void setZoomEnabled(boolean zoomState) {
        preferences.putBoolean("is_zoom_enabled", zoomState);
    }

    public boolean isZoomEnabled() {
        return preferences.getBoolean("is_zoom_enabled");
    }

    /**
     * This class has no setter for video quality or the developer view flag; it only reads those
     * keys.
     */
    public int getVideoQuality() {
        return preferences.getInt("video_quality");
    }

    public boolean isDeveloperViewEnabled() {
        return preferences.getBoolean("is_developer_view_enabled");
    }

    public void setUpNextEnabled(boolean enabled) {
        preferences.putBoolean("is_upnext_enabled", enabled);
    }

    public boolean isUpNextEnabled() {
        return preferences.getBoolean("is_upnext_enabled");
    }
}
