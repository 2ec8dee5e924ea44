package ca.zenvazo.lib.vidi.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ca.zenvazo.lib.vidi.PlayVideoTest;
import ca.zenvazo.lib.vidi.player.cast.view.VidiExpandedCastControlsActivity;
import ca.zenvazo.mobile.tvecore.AppDriver;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.internal.zzk;
import com.google.android.gms.cast.framework.zzt;
import com.google.android.gms.cast.internal.zzah;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.internal.cast.zzq;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * J13: with a cast session, playing from the details screen loads the content on the receiver with its
 * custom data, and the expanded controls show it. The cast framework needs Play Services and its own module,
 * which Robolectric lacks: these shadows stand in for them with a connected session and record what it loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastManagerTest.PlayServices.class, CastManagerTest.Framework.class, CastManagerTest.Sessions.class,
        CastManagerTest.Connected.class, CastManagerTest.Cast.class, CastManagerTest.Receiver.class,
        CastManagerTest.Button.class})
public class CastManagerTest {
    static MediaInfo sLoaded;

    /** Builds a framework object without its Play Services internals. */
    static <T> T create(Class<T> type) {
        final Constructor<?> constructor = type.getDeclaredConstructors()[0];
        return Shadow.newInstance(type, constructor.getParameterTypes(), new Object[constructor.getParameterCount()]);
    }

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(CastContext.class)
    public static class Framework {
        private static CastContext sContext;
        private static SessionManager sSessions;

        @Implementation
        protected void __constructor__(android.content.Context context, CastOptions options,
                                       List<SessionProvider> providers) {
        }

        @Implementation
        protected static CastContext getSharedInstance(android.content.Context context) {
            return sContext != null ? sContext : (sContext = create(CastContext.class));
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sSessions != null ? sSessions : (sSessions = create(SessionManager.class));
        }
    }

    @Implements(SessionManager.class)
    public static class Sessions {
        private static CastSession sSession;

        @Implementation
        protected void __constructor__(zzt service, android.content.Context context) {
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return sSession != null ? sSession : (sSession = create(CastSession.class));
        }

        @Implementation
        protected void addSessionManagerListener(SessionManagerListener listener, Class type) {
        }

        @Implementation
        protected void removeSessionManagerListener(SessionManagerListener listener, Class type) {
        }
    }

    @Implements(Session.class)
    public static class Connected {
        @Implementation
        protected void __constructor__(android.content.Context context, String category, String sessionId) {
        }

        @Implementation
        protected boolean isConnected() {
            return true;
        }
    }

    @Implements(CastSession.class)
    public static class Cast {
        private static RemoteMediaClient sClient;

        @Implementation
        protected void __constructor__(android.content.Context context, String category, String sessionId,
                                       CastOptions options, zzq api, zzk notifications) {
        }

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            return sClient != null ? sClient : (sClient = create(RemoteMediaClient.class));
        }
    }

    @Implements(RemoteMediaClient.class)
    public static class Receiver {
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

        @Implementation
        protected void unregisterCallback(RemoteMediaClient.Callback callback) {
        }
    }

    @Implements(CastButtonFactory.class)
    public static class Button {
        @Implementation
        protected static void setUpMediaRouteButton(android.content.Context context, MediaRouteButton button) {
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void aCastSessionPlaysOnTheReceiverAndOpensTheExpandedControls() throws Exception {
        PlayVideoTest.tapPlay(AppDriver.launchToHome(true), 1111L);
        assertTrue(AppDriver.pumpUntil(() -> sLoaded != null, 15000));
        assertEquals("1111", sLoaded.getContentId());
        final JSONObject data = sLoaded.getCustomData();
        assertEquals("v2/space/web-prod.json", data.getString("config"));
        assertEquals("spacego_android", data.getString("destinationCode"));
        assertEquals("en", data.getJSONObject("language").getString("playback"));
        assertTrue(data.getJSONObject("features").getBoolean("enableUpnext"));
        final Activity controls = Robolectric.buildActivity(VidiExpandedCastControlsActivity.class).setup().get();
        assertTrue(AppDriver.screenTexts(controls).contains("Launch Day"));
    }
}
