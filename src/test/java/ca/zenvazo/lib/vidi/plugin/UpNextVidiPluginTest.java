/*
 * Checks that UpNextVidiPlugin fetches the next episode once the playhead reaches the prompt time.
 * It feeds the plugin the heartbeat analytics events a player would send, through the shared
 * analytics manager. The plugin hands each fetched VideoMetadata to its callback, and the test
 * collects their ids in order. A seek back below the prompt time lets the fetch happen again.
 */
package ca.zenvazo.lib.vidi.plugin;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider;
import ca.zenvazo.mobile.tvecore.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Up next: the next episode is asked for once the playhead reaches the prompt time. */
@RunWith(RobolectricTestRunner.class)
public class UpNextVidiPluginTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /**
     * Pushes a video_player_heartbeat for content 1111 at the given elapsed seconds.
     */
    private static void heartbeat(long elapsedSeconds) {
        final Bundle bundle = new Bundle();
        bundle.putString("video_id", "1111");
        bundle.putLong("elapsed_time", elapsedSeconds);
        AnalyticsManagerProvider.getInstance().pushEvent(new AnalyticsEvent("video_player_heartbeat", bundle));
        // The condition is always false, so every heartbeat waits the full 1.5 s, running the main
        // looper so the plugin's metadata request can answer.
        AppDriver.pumpUntil(() -> false, 1500);
    }

    @Test
    public void theNextEpisodeIsFetchedOnceFromThePromptTimeUntilASeekBack() {
        final List<String> next = new ArrayList<>();
        // PromptInfo(2630, 10, 0) puts the prompt at 2630 s; the provider asks the API on port
        // 18080, which answers with content 1112 as the next episode.
        final UpNextVidiPlugin plugin = new UpNextVidiPlugin(null, new PlayRequest.Builder().build(), null,
                new VideoMetadataProvider(new Capi(Uri.parse("http://localhost:18080/capi/"), "spacego_android",
                        "android")), new PromptInfo(2630, 10, 0), Language.EN);
        // The callback's Bundle carries the VideoMetadata under its class's simple name.
        plugin.setCallback((data, p) -> next.add(((VideoMetadata) data.getParcelable(
                VideoMetadata.class.getSimpleName())).getId()));
        // Heartbeats are pushed only after initialize(), and release() in finally runs even when
        // an assertion fails.
        plugin.initialize();
        try {
            // 2629 is one second short of the prompt time, so nothing is fetched yet.
            heartbeat(2629);
            assertEquals(0, next.size());
            heartbeat(2630);
            // 2635 is still past the prompt, but the fetch has already happened, so the list stays
            // at one id.
            heartbeat(2635);
            assertEquals(Arrays.asList("1112"), next);
            // Dropping to 100 s, below the prompt time, arms the prompt again, so 2631 fetches
            // 1112 a second time.
            heartbeat(100);
            heartbeat(2631);
            assertEquals(Arrays.asList("1112", "1112"), next);
        } finally {
            plugin.release();
        }
    }
}
