/*
 * Runs VideoMetadataWorker against the API on port 18080 and checks what it loads: the manifest
 * URL with its sign-in query and default quality filter, the up-next prompt and resume position,
 * and the error path. The load helper builds and starts one worker per call. It then pumps the
 * main looper until a callback fills a one-slot holder with either the metadata or the error code
 * and message.
 */
package ca.zenvazo.lib.vidi.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.config.Config;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.config.SimpleVidiConfiguration;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.VideoQuality;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.mobile.tvecore.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The metadata load on the stand-in video API: manifest URL, up-next prompt and resume position, errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoMetadataWorkerTest {
    private static final String BASE = "http://localhost:18080/capi/destinations/spacego_android/platforms/android/";

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Loads a content's metadata; answers the metadata, or the error code and message. */
    private static Object[] load(int contentId, int lastPosition, String... auth) {
        final HashMap<String, String> authParams = new HashMap<>();
        // auth is read as key/value pairs, so ("ai", "A", "az", "Z") gives {ai=A, az=Z}; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < auth.length; i += 2) {
            authParams.put(auth[i], auth[i + 1]);
        }
        final Application app = RuntimeEnvironment.getApplication();
        // An array slot so the anonymous callback can set the result; it stays null until a
        // callback fires.
        final Object[] result = new Object[1];
        new VideoMetadataWorker(new PlayRequest.Builder().setContentId(contentId).setLastPlaybackPosition(lastPosition)
                .build(), new Capi(Uri.parse(BASE.split("destinations")[0]), "spacego_android", "android"), authParams,
                null, null, null, null, "spacego_android",
                new SimpleVidiConfiguration(app, Config.Brand.SPACE).getAppConfiguration(),
                new VideoQuality(new VideoPlayerPreferences(app)), new VideoMetadataProvider.VideoMetadataCallback() {
                    public void onVideoMetadataLoaded(VideoMetadata videoMetadata) {
                        result[0] = new Object[] {videoMetadata};
                    }

                    public void onVideoMetadataLoadError(double errorCode, String message) {
                        result[0] = new Object[] {errorCode, message};
                    }

                    public void onCapiConstraints(CapiContentPackage.Constraints capiConstraints) {
                    }
                }).start();
        // If no callback fires within 10 s, the slot stays null and load returns null.
        AppDriver.pumpUntil(() -> result[0] != null, 10000);
        return (Object[]) result[0];
    }

    private static VideoMetadata metadata(int contentId, int lastPosition, String... auth) {
        // Assumes success: after an error the first element is the Double code, and the cast
        // throws ClassCastException.
        return (VideoMetadata) load(contentId, lastPosition, auth)[0];
    }

    @Test
    public void theManifestUrlCarriesTheSignInOrTheToken() {
        // With only ai and az, the URL uses the plain contents path with those parameters; the
        // filter is VideoQuality's default, 0x13, because nothing else is stored.
        assertEquals(BASE + "contents/1121/contentPackages/1121/manifest.mpd?ai=A&az=Z&filter=0x13",
                metadata(1121, 0, "ai", "A", "az", "Z").getUri().toString());
        // A jwt moves the request onto the "bond/" path and replaces ai and az in the query, even
        // though they are given too.
        assertEquals(BASE + "bond/contents/1121/contentPackages/1121/manifest.mpd?jwt=J&filter=0x13",
                metadata(1121, 0, "jwt", "J", "ai", "A", "az", "Z").getUri().toString());
    }

    @Test
    public void upNextIsPromptedBeforeTheEndAndAResumePastItStartsOver() {
        // Resuming at 600 s, well before the prompt time, keeps the position.
        final VideoMetadata resumed = metadata(1112, 600);
        // 2640 s long, prompted UpNextStartTime (10 s) before its end
        assertEquals(new PromptInfo(2630, 10, 0), resumed.getExtras().getSerializable("upnext_promptInfo"));
        assertEquals(600, resumed.getLastPosition());
        // A resume at 2630, the prompt time itself, counts as past it and starts over from 0.
        assertEquals(0, metadata(1112, 2630).getLastPosition());
    }

    @Test
    public void aLockedManifestWithoutSignInAndAnUnknownContentAreErrors() {
        final Object[] locked = load(1121, 0);
        // The code arrives boxed as a Double, hence the 401.0 literal.
        assertEquals(401.0, locked[0]);
        assertEquals("Sign-in required", locked[1]);
        // Only onVideoMetadataLoaded can leave null in the first slot, because an error code is a
        // boxed double, so unknown content is reported as loaded with null metadata.
        assertNull(load(9999, 0)[0]);
    }
}
