/*
 * Checks that, with a connected cast session, tapping play on content 1111 sends that content to
 * the receiver together with its custom data, and that the expanded controls then show its title.
 * Robolectric shadows replace the cast framework. CastContext hands out one SessionManager whose
 * current session is whatever the test puts in Sessions.sCurrent, and every CastSession returns
 * one RemoteMediaClient. That client records each MediaInfo it is asked to load in sLoaded, which
 * the test polls.
 */
package ca.zenvazo.lib.vidi.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import ca.zenvazo.lib.vidi.PlayVideoTest;
import ca.zenvazo.lib.vidi.player.cast.view.VidiExpandedCastControlsActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zzk;
import com.google.android.gms.cast.internal.zzah;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.internal.cast.zzq;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * J13: with a cast session, playing from the details screen loads the content on the receiver. The cast framework
 * runs on Play Services' cast module, which is not here: these shadows stand in for it, with no session until a
 * test connects one whose receiver records what it is asked to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastManagerTest.PlayServices.class, CastManagerTest.Framework.class, CastManagerTest.Sessions.class,
        CastManagerTest.Connected.class, CastManagerTest.Cast.class, CastManagerTest.Receiver.class})
public class CastManagerTest {
    // Written by Receiver.load and read by the test; it starts null, and the test waits for it to
    // become non-null.
    static MediaInfo sLoaded;

    // Makes every availability check report SUCCESS, so the app goes on to use the cast framework.
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    // Turns the CastContext constructor into a no-op, so one can be built with null options and
    // providers.
    @Implements(CastContext.class)
    public static class Framework {
        /**
         * Built on the first getSharedInstance call and then returned for the rest of the JVM.
         */
        static CastContext sContext;

        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
        }

        @Implementation
        protected static CastContext getSharedInstance(Context context) {
            if (sContext == null) {
                // The constructor is shadowed, so the null CastOptions and provider list are never
                // used.
                sContext = ReflectionHelpers.callConstructor(CastContext.class, ClassParameter.from(Context.class, context),
                        ClassParameter.from(CastOptions.class, null), ClassParameter.from(List.class, null));
            }
            return sContext;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            // Every CastContext answers with the same manager, so a session set on Sessions is
            // what the app sees.
            return Sessions.MANAGER;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            // An empty selector, so route discovery has no device type to look for.
            return MediaRouteSelector.EMPTY;
        }
    }

    @Implements(SessionManager.class)
    public static class Sessions {
        /**
         * The one manager that Framework hands out.
         */
        static final SessionManager MANAGER = new SessionManager(null, null);
        /**
         * Null until a test assigns it, which means no cast session is active.
         */
        static CastSession sCurrent;

        @Implementation
        protected CastSession getCurrentCastSession() {
            return sCurrent;
        }

        /**
         * Listeners are dropped, so the app learns of a session only by calling
         * getCurrentCastSession.
         */
        @Implementation
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        }
    }

    @Implements(Session.class)
    public static class Connected {
        /**
         * A no-op constructor, so sessions can be built with null context and ids.
         */
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
        }

        @Implementation
        protected boolean isConnected() {
            // Every shadowed session reports itself connected.
            return true;
        }
    }

    @Implements(CastSession.class)
    public static class Cast extends Connected {
        /**
         * The single receiver client that every cast session returns.
         */
        static final RemoteMediaClient RECEIVER = new RemoteMediaClient(null);

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId, CastOptions options,
                zzq api, zzk notifications) {
        }

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            return RECEIVER;
        }
    }

    @Implements(RemoteMediaClient.class)
    public static class Receiver {
        /**
         * A no-op constructor, so the client can be built with a null zzah channel.
         */
        @Implementation
        protected void __constructor__(zzah channel) {
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
            sLoaded = info;
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> requestStatus() {
            return null;
        }

        @Implementation
        protected void registerCallback(RemoteMediaClient.Callback callback) {
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void playsOnTheReceiverWithItsCustomDataAndOpensTheExpandedControls() throws Exception {
        // Must be set before play is tapped, so the play path finds a connected cast session
        // rather than starting local playback.
        Sessions.sCurrent = new CastSession(RuntimeEnvironment.getApplication(), null, null, null, null, null);
        PlayVideoTest.tapPlay(AppDriver.launchToHome(true), 1111L);
        // Waits up to 15 s for the receiver to be asked to load; the assertion fails here instead
        // of with a null pointer exception below.
        assertTrue(AppDriver.pumpUntil(() -> sLoaded != null, 15000));
        assertEquals("1111", sLoaded.getContentId());
        // The custom data the app attaches to the load: config path, destination code, playback
        // language and feature flags.
        final JSONObject data = sLoaded.getCustomData();
        assertEquals("v2/space/web-prod.json", data.getString("config"));
        assertEquals("spacego_android", data.getString("destinationCode"));
        assertEquals("en", data.getJSONObject("language").getString("playback"));
        assertTrue(data.getJSONObject("features").getBoolean("enableUpnext"));
        // The expanded controls screen is built by hand after the load, and its shown texts must
        // include the content's title.
        final Activity controls = Robolectric.buildActivity(VidiExpandedCastControlsActivity.class).setup().get();
        assertTrue(AppDriver.screenTexts(controls).contains("Launch Day"));
    }
}
