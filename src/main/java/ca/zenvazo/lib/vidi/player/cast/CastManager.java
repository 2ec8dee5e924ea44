/*
 * Keeps one process-wide manager that tracks the current CastSession and tells
 * CastConnectionListeners about session changes. It also forwards playback commands to a
 * CastController and passes that controller's player events on to CastListeners. The Cast
 * framework reports sessions to the inner CastSessionListener, which updates castSession and
 * notifies the connection listeners. The controller reports player events to CastListenerImpl,
 * which records the latest CastPlayState before notifying the cast listeners. setCastVersion has
 * to run before load, and connect and disconnect add and remove the session listener around
 * playback; each direct call into CastContext or CastButtonFactory runs only after a Play Services
 * check.
 */
package ca.zenvazo.lib.vidi.player.cast;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import android.view.Menu;

import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.cast.v3.CastControllerV3;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for chromecast session
 */
public class CastManager {
    /**
     * Set by load before the controller check, so it holds the requested video even when load
     * throws.
     */
    private VideoMetadata videoMetadata;

    /**
     * Application context, so the static instance does not hold on to an activity.
     */
    private Context context;

    private SessionManagerListener<CastSession> sessionManagerListener;

    private List<CastListener> castListeners;

    private List<CastConnectionListener> connectionListeners;

    private Log log = LogFactory.newInstance();

    private CastSession castSession;

    /**
     * Created lazily by getInstance; stays null while Chromecast is disabled.
     */
    private static CastManager instance;

    /**
     * Cached from controller events; IDLE until the first event arrives.
     */
    private CastPlayState lastPlayerState = CastPlayState.IDLE;

    /**
     * Null until setCastVersion runs; while null, play, pause and refresh do nothing and load
     * throws.
     */
    private CastController castController;

    /**
     * Create instance of chromecast manager
     * @param context context for current activity
     */
    private CastManager(Context context) {
        this.context = context.getApplicationContext();
        castListeners = new ArrayList<>();
        connectionListeners = new ArrayList<>();

        sessionManagerListener = new CastSessionListener();
        // Without Play Services nothing is registered and castSession stays null, so
        // isCastConnected returns false.
        if (PlayerUtil.isPlayServicesConnected(this.context)) {
            CastContext.getSharedInstance(this.context).getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
            // Picks up a session that was already running when the manager was created.
            castSession = CastContext.getSharedInstance(this.context).getSessionManager().getCurrentCastSession();
        }
    }

    /**
     * Get instance of cast manager
     * @param context context of current activity
     * @return cast manager
     */
    public synchronized static CastManager getInstance(Context context) {
        // Returns null when Chromecast is disabled and no instance exists, so callers must check.
        // Once created, the instance is returned without checking again, and synchronized keeps
        // concurrent first calls from creating two.
        if (instance == null && PlayerUtil.isChromecastEnabled(context)) {
            instance = new CastManager(context);
        }
        return instance;
    }

    /**
     * create instance of cast version by its version
     *
     * @param castVersion cast version
     * @param castAppId   cast application receiver id generated when cast application registered
     */
    public void setCastVersion(CastVersion castVersion, String castAppId) {
        // The old controller's listener is removed before a new CastControllerV3 for castAppId
        // takes its place and reports through a new CastListenerImpl.
        if (castController != null) {
            castController.removeCastListener();
        }
        castController = new CastControllerV3(context, castAppId);
        castController.setCastListener(new CastListenerImpl());
    }

    public void addCastListener(CastListener castListener) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // event.
        if (castListener != null && castListeners != null) {
            if (!castListeners.contains(castListener)) {
                castListeners.add(castListener);
            }
        }
    }

    public void removeCastListener(CastListener castListener) {
        if (castListener != null && castListeners != null) {
            // Removing a listener that was never added leaves the list unchanged.
            castListeners.remove(castListener);
        }
    }

    public void addCastConnectionListener(CastConnectionListener connectionListener) {
        // Same rules as the cast listener list: nulls and duplicates are skipped.
        if (connectionListener != null && connectionListeners != null) {
            if (!connectionListeners.contains(connectionListener)) {
                connectionListeners.add(connectionListener);
            }
        }
    }

    public void removeCastConnectionListener(CastConnectionListener connectionListener) {
        if (connectionListener != null && connectionListeners != null) {
            connectionListeners.remove(connectionListener);
        }
    }

    public VideoMetadata getLoadedMetadata() {
        return videoMetadata;
    }

    /**
     * Load video on the play session
     * @param videoMetadata metadata to load
     * @param position initial position to start play on chromecast
     */
    public void load(VideoMetadata videoMetadata, int position) {
        this.videoMetadata = videoMetadata;
        if (castController != null) {
            castController.load(videoMetadata, position);
        } else {
            throw new RuntimeException("initialize cast controller first");
        }
    }

    /**
     * Play loaded video on the player session of the chromecast
     */
    public void play() {
        if (castController != null) {
            castController.play();
        }
    }

    /**
     * Pause loaded video on the player session of the chromecast
     */
    public void pause() {
        if (castController != null) {
            castController.pause();
        }
    }

    /**
     * Get status of video on the player of the chromecast
     */
    public void refresh() {
        if (castController != null) {
            castController.statusRequest();
        }
    }

    /**
     * Returns cast session connection state
     *
     * @return return true if some device casts
     */
    public boolean isCastConnected() {
        // True only when a session is stored and that session reports itself connected.
        return castSession != null && castSession.isConnected();
    }

    /**
     * Returns cast session
     *
     * @return cast session or null if no device connected
     */
    public CastSession getCastSession() {
        return castSession;
    }

    /**
     * Returns play state of chromecast player
     *
     * @return cast play state
     */
    public CastPlayState getPlaybackState() {
        // A cached value that changes only when the controller reports an event.
        return lastPlayerState;
    }

    /**
     * Setup media route button
     *
     * @param mMediaRouteButton button
     */
    public void setupMediaRouteButton(MediaRouteButton mMediaRouteButton) {
        // Does nothing without Play Services, leaving the button as it was.
        if (PlayerUtil.isPlayServicesConnected(context)) {
            CastButtonFactory.setUpMediaRouteButton(context, mMediaRouteButton);
        }
    }

    /**
     * Setup cast menu button
     *
     * @param menu menu
     */
    public void setupMediaRouteButton(Menu menu) {
        if (PlayerUtil.isPlayServicesConnected(context)) {
            // the item holds the AndroidX button as its action view: the support menus take no AndroidX provider
            setupMediaRouteButton((MediaRouteButton) menu.findItem(R.id.cast_media_route_menu_item).getActionView());
        }
    }

    /**
     * Prepare cast session when playback started
     */
    public void connect() {
        if (!PlayerUtil.isPlayServicesConnected(context)) {
            return;
        }
        // Registers the session listener again after disconnect; handleCurrentCastSession then
        // catches changes made while it was not registered.
        CastContext.getSharedInstance(context).getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        handleCurrentCastSession();
    }

    /**
     * Release cast resources
     */
    public void disconnect() {
        // Removes the session listener and releases the controller; castSession, the loaded
        // metadata and both listener lists are kept.
        if (PlayerUtil.isPlayServicesConnected(context)) {
            CastContext.getSharedInstance(context).getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        }
        if (castController != null) {
            castController.removeCastListener();
            castController.release();
        }
    }

    private void handleCurrentCastSession() {
        // Compares the framework's current session with the stored one: a new or different session
        // counts as connected, a vanished one as disconnected, and the same one changes nothing.
        CastSession newSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession == null) {
            if (newSession != null) {
                onConnected(newSession);
            }
        } else if (newSession == null) {
            onDisconnected();
        } else if (newSession != castSession) {
            onConnected(newSession);
        }
    }

    private void onConnected(CastSession castSession) {
        // The session is stored before the listeners run, so a listener calling getCastSession
        // sees it. Listeners must not add or remove connection listeners from inside the callback,
        // since the for-each loop could then throw ConcurrentModificationException.
        this.castSession = castSession;
        for (CastConnectionListener connectionListener : connectionListeners) {
            connectionListener.onCastConnected(castSession);
        }
    }

    private void onDisconnected() {
        // Cleared before the listeners run, so isCastConnected already returns false inside
        // onCastDisconnected.
        this.castSession = null;
        for (CastConnectionListener connectionListener : connectionListeners) {
            connectionListener.onCastDisconnected();
        }
    }

    /**
     * Each callback records lastPlayerState before notifying listeners, so getPlaybackState called
     * inside a listener returns the new state.
     */
    private class CastListenerImpl implements CastListener {

        @Override
        public void onPlayerIdle() {
            lastPlayerState = CastPlayState.IDLE;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerIdle();
            }
        }

        @Override
        public void onPlayerLoading() {
            lastPlayerState = CastPlayState.LOADING;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerLoading();
            }
        }

        @Override
        public void onPlayerBuffering() {
            lastPlayerState = CastPlayState.BUFFERING;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerBuffering();
            }
        }

        @Override
        public void onPlayerPlay() {
            lastPlayerState = CastPlayState.PLAYING_CONTENT;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerPlay();
            }
        }

        @Override
        public void onPlayerPause() {
            lastPlayerState = CastPlayState.PAUSED;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerPause();
            }
        }

        @Override
        public void onPlayerFinish() {
            lastPlayerState = CastPlayState.FINISHED_PLAYING;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerFinish();
            }
        }

        @Override
        public void onPlayerError(String message) {
            lastPlayerState = CastPlayState.ERROR;
            for (CastListener mCastListener : castListeners) {
                mCastListener.onPlayerError(message);
            }
        }
    }

    /**
     * Only the started, resumed, ended and resume-failed callbacks change the stored session; the
     * others only log.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {
            log.d("onSessionStarting");
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            log.d("onSessionStarted");
            // A newly started session replaces any stored one and is announced to the connection
            // listeners.
            onConnected(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            log.d("onSessionStartFailed");
        }

        @Override
        public void onSessionEnding(CastSession session) {
            log.d("onSessionEnding");
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            log.d("onSessionEnded");
            onDisconnected();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            log.d("onSessionResuming");
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            log.d("onSessionResumed");
            // A resumed session is announced just like a newly started one.
            CastManager.this.onConnected(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            log.d("onSessionResumeFailed");
            // A failed resume is handled like an ended session.
            CastManager.this.onDisconnected();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            log.d("onSessionSuspended");
        }
    }
}
