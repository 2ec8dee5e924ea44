/*
 * Returns the activity class to start for full-screen playback, which is always
 * VideoPlayerActivity.
 */
package ca.zenvazo.lib.vidi.util;

import android.app.Activity;
import android.content.Context;

import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;

/**
 * Picks the activity that hosts the full-screen player.
 */
public class PlayerActivityUtil {

    public static Class<? extends Activity> getPlayerActivity(Context context) {
        return VideoPlayerActivity.class;
    }
}
