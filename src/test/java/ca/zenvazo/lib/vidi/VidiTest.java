/*
 * Checks Vidi's refusal on a rooted device by shadowing RootDetection, calling playVideo with a
 * bare request and recording what the load error callback reports. The test expects the status
 * text 500.53 and the rooted device message, delivered through the callback rather than thrown.
 */
package ca.zenvazo.lib.vidi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import ca.zenvazo.lib.shared.messaging.DialogMessage;
import ca.zenvazo.lib.shared.security.RootDetection;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.video.PlayVideoCallback;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.managers.VidiPlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Vidi.playVideo's own check before any request: a rooted device gets 500.53 and its message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VidiTest.RootedDevice.class)
public class VidiTest {

    /** A device whose su binary or properties give it away. */
    @Implements(RootDetection.class)
    public static class RootedDevice {
        /**
         * Replaces the real static check for every test in the class, whatever the context holds.
         */
        @Implementation
        protected static boolean isRooted(Context context) {
            return true;
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void aRootedDeviceIsRefused() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 holds the error description and slot 1 the user message, both filled from inside
        // the callback.
        final String[] error = new String[2];
        // Only the load error callback records anything; the other callbacks stay empty, since
        // only the error is checked here.
        VidiPlayerManager.getInstance().getVidiPlayer().playVideo(new PlayRequest.Builder().setActivity(activity)
                .setContentId(1111).setContentLanguage(Language.EN).setCallback(new PlayVideoCallback() {
                    public void onVideoPlaybackLoadError(int status, String description, DialogMessage message) {
                        error[0] = description;
                        error[1] = message.getMessage();
                    }

                    public void onVideoAuthenticationRequired() {
                    }

                    public void onLocationPermissionDenied() {
                    }

                    public void onVideoPlaybackStart(int videoDuration) {
                    }

                    public void onVideoPlaybackLoad(int videoDuration) {
                    }
                }).build());
        // The callback can come after the call returns, so the looper is pumped until a
        // description arrives or five seconds pass.
        AppDriver.pumpUntil(() -> error[0] != null, 5000);
        assertEquals("500.53", error[0]);
        assertEquals("Video playback is not supported on rooted devices.", error[1]);
    }
}
