/*
 * Provides helpers shared by the player tests, plus three tests built from them. The helpers open
 * a content's details and tap play, build the player that was started, set the active network,
 * find a shown alert and read the player's state. Each test starts from Home, sets the network
 * type and taps play on a content id. It then builds the player activity itself from the intent
 * the details screen started, since Robolectric records started activities instead of launching
 * them. Checks poll with AppDriver.pumpUntil until the player reaches PLAYING, a dialog shows or a
 * timeout passes. Server sign-in state and the player preferences persist across steps, so the
 * order of steps within each test matters.
 */
package ca.zenvazo.lib.vidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.lib.vidi.player.control.PlayerControlLayerView;
import ca.zenvazo.lib.vidi.player.controller.VideoPlayerControllerImpl;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.state.PlayerState;
import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.mobile.tvecore.activities.ContentDetailActivity;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.stream.Collectors;

import standin.StandInServers;

/** J8: a user plays a video from its details screen, on the stand-in video API. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Prefix of the manifest URIs the tests expect; the content id and its content package path
     * are appended to it.
     */
    private static final String MANIFEST =
            "http://localhost:18080/capi/destinations/spacego_android/platforms/android/contents/";

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once for the class, before any test launches the app.
        AppDriver.startServers();
    }

    /** Opens a content's details from Home and taps its play image; returns the details screen. */
    public static Activity tapPlay(HomeActivity home, long contentId) {
        // setup() takes the details screen through create, start and resume, so it begins loading
        // its content at once.
        final Activity details = Robolectric.buildActivity(ContentDetailActivity.class,
                IntentGenerator.getContentDetailsActivity(home, contentId)).setup().get();
        final View[] play = new View[1];
        // Polls for up to 10 seconds until the thumbnail view exists, storing it in the array so
        // it can be clicked once the lambda has returned.
        AppDriver.pumpUntil(() -> (play[0] = details.findViewById(ca.zenvazo.spacego.R.id.episode_thumbnail)) != null,
                10000);
        play[0].performClick();
        return details;
    }

    /** The player the app opened for the content, created. */
    public static VideoPlayerActivity player(Activity details) {
        // Builds and sets up the player from the started intent; playerIntent fails the test first
        // if no player was started.
        return Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent(details)).setup().get();
    }

    /** The intent of the player the app opened for the content. */
    static Intent playerIntent(Activity details) {
        Intent started;
        // Each pass waits up to 15 seconds for the next started intent; a null ends the loop and
        // makes the assertion below fail.
        do { // screens the app opened before the player (Home of an earlier start) are passed over
            started = AppDriver.nextStarted(details, 15000);
        } while (started != null && !VideoPlayerActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("no player started", started);
        return started;
    }

    static VideoMetadata metadata(Activity player) {
        // Reads the metadata the details screen put on the player's intent under the
        // video_metadata extra.
        return player.getIntent().getParcelableExtra("video_metadata");
    }

    public static void onNetwork(int type) {
        // Replaces the shadow connectivity manager's active network with a connected one of the
        // given type, for example TYPE_WIFI or TYPE_MOBILE.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The message with this text the app shows. */
    static AlertDialog dialog(String text) {
        final AlertDialog[] found = new AlertDialog[1];
        // Scans every dialog shown so far for a showing AlertDialog whose message equals the text.
        // The text is also the assertion message, so a timeout names the dialog that never
        // appeared.
        assertTrue(text, AppDriver.pumpUntil(() -> (found[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()
                        && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                .findFirst().orElse(null)) != null, 15000));
        return found[0];
    }

    static boolean playing(VideoPlayerActivity player) {
        // Only PLAYING counts; any other controller state returns false, so callers poll until it
        // is reached.
        return ((VideoPlayerControllerImpl) player.getController()).getPlayerState() == PlayerState.PLAYING;
    }

    static Player exoPlayer(Activity player) {
        // Takes the first PlayerView found under the decor view; this throws if the player has
        // none.
        return ((PlayerView) HomeDriver.all(player.getWindow().getDecorView(), PlayerView.class::isInstance).get(0))
                .getPlayer();
    }

    @Test
    public void playsAnEpisodeWithItsLayersAndAnalytics() {
        final HomeActivity home = AppDriver.launchToHome(true);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        final VideoPlayerActivity player = player(tapPlay(home, 1111L));
        // The URI handed over in the metadata is checked here and again on ExoPlayer's current
        // media item once playback has started, so both must be the same manifest.
        assertEquals(MANIFEST + "1111/contentPackages/1111/manifest.mpd?filter=0x13",
                metadata(player).getUri().toString());
        assertTrue(AppDriver.pumpUntil(() -> playing(player), 10000));
        assertEquals(MANIFEST + "1111/contentPackages/1111/manifest.mpd?filter=0x13",
                exoPlayer(player).getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(AppDriver.screenTexts(player).contains("Orbit Station S1 E1 Launch Day"));
        // the Adobe heartbeat component got the player's events
        final String calls = MediaHeartbeat.getTrackedCalls().stream().map(c -> c.name + (c.mediaObject == null ? ""
                : ":" + c.mediaObject.getValue("mediaId"))).collect(Collectors.joining(","));
        // Each tracked call is written as its name, plus ":" and the mediaId when it has a media
        // object, for example "trackSessionStart:1111". The regex therefore requires the session
        // start for content 1111 to come directly before trackPlay.
        assertTrue(calls, calls.matches(".*trackSessionStart:1111,trackPlay.*"));
    }

    @Test
    public void aTapDuringTheControlsFadeOutAndANextVideoSentToTheOpenPlayerAreKept() {
        final HomeActivity home = AppDriver.launchToHome(true);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // The ActivityController is kept rather than just the activity, so the test can later
        // deliver a new intent and recreate the player.
        final ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent(tapPlay(home, 1111L))).setup();
        assertTrue(AppDriver.pumpUntil(() -> playing(player.get()), 10000));
        // shown, the controls are hidden and shown again before their fade-out has ended
        final PlayerControlLayerView controls = (PlayerControlLayerView) HomeDriver.all(
                player.get().getWindow().getDecorView(), PlayerControlLayerView.class::isInstance).get(0);
        final View rack = controls.findViewById(R.id.bml_player_control_rack_view);
        // The 100 ms idle puts the next two calls inside the fade started by this one; the 500 ms
        // idle after them lets any pending animation finish before the checks.
        controls.onStateChange(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controls.onStateChange(8);
        controls.onStateChange(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, rack.getVisibility());
        // Alpha must be exactly 1 with zero tolerance, so a fade left partly done fails.
        assertEquals(1f, rack.getAlpha(), 0f);

        // the next video comes to the open player (single top), which is then recreated, as on a rotation
        player.newIntent(playerIntent(tapPlay(home, 1112L)));
        // After recreation the test waits for playback again and reads which manifest the rebuilt
        // player loaded; content 1112 is expected.
        player.recreate();
        assertTrue(AppDriver.pumpUntil(() -> playing(player.get()), 10000));
        assertEquals(MANIFEST + "1112/contentPackages/1112/manifest.mpd?filter=0x13",
                exoPlayer(player.get()).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void networkSignInAndLiveErrors() throws Exception {
        // Signed out, so the locked content 1121 later brings up the sign-in dialog.
        StandInServers.setSignedIn(false);
        final HomeActivity home = AppDriver.launchToHome(true);
        // on mobile data with the default "Wi-Fi only"
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerActivity player = player(tapPlay(home, 1111L));
        // Accepting the Wi-Fi-only message must finish the player, polled for up to 3 seconds.
        dialog("Streaming on mobile data is turned off. Connect to Wi-Fi to watch.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final VideoPlayerActivity closed = player;
        assertTrue(AppDriver.pumpUntil(closed::isFinishing, 3000));
        // "Wi-Fi only" off (as the settings set it in the player's preferences; the player manager here may hold
        // an earlier test's application): the player asks before using mobile data
        new VideoPlayerPreferences(home).setCellularAllowed(true);
        player = player(tapPlay(home, 1111L));
        // With mobile data allowed, the player shows a warning instead, and accepting it must lead
        // to PLAYING.
        dialog("You are not on Wi-Fi. Streaming may use your mobile data.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final VideoPlayerActivity consented = player;
        assertTrue(AppDriver.pumpUntil(() -> playing(consented), 10000));
        // a locked episode while signed out asks to sign in, then plays
        final Activity details = tapPlay(home, 1121L);
        final DialogFragment[] signIn = new DialogFragment[1];
        // Polls the details screen's fragment manager for the sign-in dialog under its tag.
        assertTrue(AppDriver.pumpUntil(() -> (signIn[0] = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("Authentication")) != null, 15000));
        final View web = HomeDriver.all(signIn[0].getDialog().getWindow().getDecorView(), WebView.class::isInstance).get(0);
        // The server is switched to signed in before the page's message, so the requests the app
        // makes once it receives the message see a signed-in user.
        StandInServers.setSignedIn(true);
        final AkamaiHelper.BmAuthAndroidInterface page = (AkamaiHelper.BmAuthAndroidInterface)
                shadowOf((WebView) web).getJavascriptInterface("androidInterface");
        // The message is sent from a separate thread and joined, so it runs off the main thread as
        // a page's call does and has returned before the player is read.
        final Thread bridge = new Thread(() -> page.sendMessage( // on the WebView's own thread, as the page calls
                "{'type':'fullfiled_authenticated','authenticated':true,'passedAuthNStep':true,'passedAuthZStep':true,"
                + "'authZ_resources':{'space':true,'gusto':true},'cmd':'close','identity_token':{'identity':{'name_id':"
                + "'standin-user-1','aisuid':'standin-user-1','attributes':{'province':'ON','postal_code':'M5V'}}}}"));
        bridge.start();
        bridge.join();
        player = player(details);
        // Once signed in, the play URI carries ai and az query parameters; only their names are
        // checked.
        assertTrue(metadata(player).getUri().getQueryParameterNames().contains("ai"));
        assertTrue(metadata(player).getUri().getQueryParameterNames().contains("az"));
        // live TV needs Play Services for the viewer's location, which this device lacks
        tapPlay(home, 4001L);
        // This class runs without the Play Services shadows configured in the other live test, so
        // playing content 4001 must end in this error message.
        dialog("Something went wrong. Please try again. [500.54]");
    }
}
