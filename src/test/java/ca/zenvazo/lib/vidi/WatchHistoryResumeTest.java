/*
 * Seeds a watch position on the local user service over HTTP, signs in, and checks that the player
 * starts the content at that position. It then opens a deep link with a time parameter and checks
 * the same metadata field. The posts act as another device of the same user, so they log in and
 * send a bearer token as a client would.
 */
package ca.zenvazo.lib.vidi;

import static ca.zenvazo.lib.vidi.PlayVideoTest.exoPlayer;
import static ca.zenvazo.lib.vidi.PlayVideoTest.metadata;
import static ca.zenvazo.lib.vidi.PlayVideoTest.onNetwork;
import static ca.zenvazo.lib.vidi.PlayVideoTest.player;
import static ca.zenvazo.lib.vidi.PlayVideoTest.tapPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.activities.IntentActivityTest;
import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServers;

/**
 * J8: a signed-in user's video starts where the watch history left it. Apart from PlayVideoTest, as the
 * sign-in's player authorization stays in the process for the tests after it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryResumeTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** Leaves a position in the stand-in's watch history, as the user's other device does. */
    private static void seedWatchHistory(long contentId, int position) throws IOException {
        final String userDal = "http://localhost:" + AppDriver.PORT + "/userdal";
        // Logs in with an akamaiToken grant whose ait names the same user the sign-in uses; the
        // reply carries the access token.
        final String login = post(userDal + "/Accounts/Login", null, "grant_type=akamaiToken&ait="
                + URLEncoder.encode("{\"aisuid\":\"standin-user-1\"}", "UTF-8"));
        // The regex keeps only the access_token value, turning {"access_token":"abc",...} into
        // abc; with no match, replaceAll leaves the whole reply.
        post(userDal + "/v3/Profiles/1/LastPos/1/Set", login.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1"),
                "contentid=" + contentId + "&pos=" + position);
    }

    private static String post(String url, String token, String form) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allowing output makes HttpURLConnection send the form as a POST.
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply completes the request, and an error status from the server surfaces
        // here as an IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void resumesWhereTheWatchHistoryLeftOff() throws IOException {
        StandInServers.setSignedIn(true);
        seedWatchHistory(1112L, 600);
        final HomeActivity home = AppDriver.launchToHome(true);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // The tap waits until the client holds the seeded 600 seconds, so the player is built from
        // the loaded history.
        AppDriver.pumpUntil(() -> UserDALClient.getInstance().getSecondsWatched(1112L) == 600f, 5000);
        final VideoPlayerActivity player = player(tapPlay(home, 1112L));
        assertEquals(600, metadata(player).getLastPosition());
        // ExoPlayer counts milliseconds, so the seeded 600 seconds is 600000.
        assertTrue(AppDriver.pumpUntil(() -> exoPlayer(player).getCurrentPosition() >= 600000, 10000));
        // a link's time is in seconds too
        final Intent linked = IntentActivityTest.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zenvazo://ca.zenvazo.spacego/content?id=1211&play=true&time=30"))).get(0);
        assertEquals(30, ((VideoMetadata) linked.getParcelableExtra("video_metadata")).getLastPosition());
    }
}
