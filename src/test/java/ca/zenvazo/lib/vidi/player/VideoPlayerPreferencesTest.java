/*
 * Checks that VideoPlayerPreferences follows the settings written through PrefManager, and that
 * VideoQuality reports the stored quality filter. Until an int is stored under "video_quality" in
 * the "bml_player_preferences" shared preferences, VideoQuality reports the default "0x13".
 */
package ca.zenvazo.lib.vidi.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored player preferences follow the app's settings; the quality filter falls back to 0x13. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPreferencesTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void settingsReachThePlayersPreferences() {
        final Application app = RuntimeEnvironment.getApplication();
        final VideoPlayerPreferences preferences = new VideoPlayerPreferences(app);
        // Wi-Fi only and no captions by default
        assertFalse(preferences.isCellularAllowed());
        assertFalse(preferences.isCaptioningEnabled());
        // The same preferences object is asked again after these writes, so the assertions below
        // pass only if each getter reads the setting when it is called.
        PrefManager.setWifiOnly(app, false);
        PrefManager.setEnableCC(app, true);
        assertTrue(preferences.isCellularAllowed());
        assertTrue(preferences.isCaptioningEnabled());
        // Nothing has stored a quality yet, so the default filter comes back.
        final VideoQuality quality = new VideoQuality(preferences);
        assertEquals("0x13", quality.qualityAsString());
        // commit() writes synchronously, so the next qualityAsString() already sees the value,
        // written as "0x" and upper-case hex.
        app.getSharedPreferences("bml_player_preferences", Context.MODE_PRIVATE).edit().putInt("video_quality", 0x2A)
                .commit();
        assertEquals("0x2A", quality.qualityAsString());
    }
}
