/*
 * Drives playback on a cast receiver through the Cast SDK's RemoteMediaClient and reports receiver
 * state back to a single CastListener. The constructor attaches to whatever session CastManager
 * already holds and subscribes for later connections, so connect can run many times; each non-null
 * session replaces remoteMediaClient and registers the same RemoteMediaListener on it. load sends
 * a MediaInfo whose custom data is a JSON config (config path, auth, destination, sender type,
 * analytics id, languages, up-next flag), together with load options that autoplay from a start
 * position. RemoteMediaListener turns status updates into listener calls. A disconnect runs
 * release, which unregisters the callback and reports the player as finished.
 */
package ca.zenvazo.lib.vidi.player.cast.v3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastController;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.AuthValidator;
import ca.zenvazo.lib.vidi.player.utils.LanguageKt;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CastControllerV3 implements CastController {

    private Log log = LogFactory.newInstance();

    /**
     * Null until a session with a media client connects; every command method checks it and does
     * nothing while it is null.
     */
    private RemoteMediaClient remoteMediaClient;
    private RemoteMediaClient.Callback remoteMediaClientCallBack;
    /**
     * Single listener slot: setCastListener overwrites any earlier one, and getConfig, release and
     * status updates notify whichever listener is set at that moment.
     */
    private CastListener castListener;
    private String configPath;
    /**
     * Held weakly so the controller does not keep the Context alive; getConfig reads it for the
     * tablet check.
     */
    private WeakReference<Context> context;
    private final VideoPlayerPreferences videoPlayerPreferences;

    public CastControllerV3(Context context, String configPath) {

        this.configPath = configPath;
        this.context = new WeakReference<>(context);

        CastManager castManager = CastManager.getInstance(context);

        // The callback must exist before connect runs, because connect registers this same
        // instance and release later unregisters it.
        remoteMediaClientCallBack = new RemoteMediaListener();
        connect(castManager.getCastSession());

        // Later sessions reach connect through this listener, and a disconnect reaches release.
        castManager.addCastConnectionListener(new SimpleCastListener());
        videoPlayerPreferences = new VideoPlayerPreferences(context);
    }

    private void connect(CastSession castSession) {

        if (castSession == null) {
            return;
        }

        remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(remoteMediaClientCallBack);
        }
    }

    @Override
    public void load(VideoMetadata metadata, float currentTimeMilis) {

        // The MediaInfo and load options are built only when a client exists, so getConfig and its
        // error reporting never run while detached.
        if (remoteMediaClient != null) {
            remoteMediaClient.load(buildMediaInfo(metadata), buildMediaLoadOptions(metadata, currentTimeMilis));
        }
    }

    @Override
    public void play() {

        if (remoteMediaClient != null) {
            remoteMediaClient.play();
        }
    }

    @Override
    public void pause() {

        if (remoteMediaClient != null) {
            remoteMediaClient.pause();
        }
    }

    @Override
    public void statusRequest() {

        if (remoteMediaClient != null) {
            remoteMediaClient.requestStatus();
        }
    }

    /**
     * Runs when an owner calls it and on every cast disconnect. Besides unregistering the
     * callback, it reports onPlayerFinish to the current listener, if any, so a disconnect looks
     * like the end of playback to listeners.
     */
    @Override
    public void release() {

        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(remoteMediaClientCallBack);
        }
        if (castListener != null) {
            castListener.onPlayerFinish();
        }
    }

    @Override
    public void setCastListener(CastListener castListener) {

        this.castListener = castListener;
    }

    @Override
    public void removeCastListener() {

        this.castListener = null;
    }

    private MediaInfo buildMediaInfo(VideoMetadata metadata) {

        // Live metadata is sent as a live stream and anything else as buffered; the metadata id
        // becomes the content id.
        int streamType = metadata.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        return new MediaInfo.Builder(metadata.getId())
                .setStreamType(streamType)
                .setContentType("video/mp4")
                .setCustomData(getConfig(metadata))
                .setStreamDuration(metadata.getDuration())
                .build();
    }

    /**
     * Builds the receiver custom data. At most one auth block goes in: when both the ai and az
     * params exist, an ais object is sent and the JWT is ignored; otherwise a JWT yields a
     * userManagement object that carries refreshToken and deviceID only when they are present;
     * with neither, no auth block is added. Example: ai null, jwt present, extras refresh_token
     * set, did missing gives userManagement {jwt, refreshToken}.
     */
    private JSONObject getConfig(VideoMetadata metadata) {

        JSONObject resultJSON = new JSONObject();

        try {

            resultJSON.put("config", configPath);

            String aisIdentity = AuthValidator.getAuthParam(metadata, "ai");
            String aisAuthz = AuthValidator.getAuthParam(metadata, "az");

            String jwt = AuthValidator.getJwtToken(metadata);

            Bundle extras = metadata.getExtras();
            String refreshToken = null;
            if (extras != null) {
                refreshToken = extras.getString("refresh_token", null);
            }

            String deviceId = AuthValidator.getAuthParam(metadata, "did");

            if (aisIdentity != null && aisAuthz != null) {
                JSONObject ais = new JSONObject();
                ais.put("aisIdentity", aisIdentity);
                ais.put("aisAuthz", aisAuthz);
                resultJSON.put("ais", ais);
            } else if (jwt != null) {
                JSONObject userManagement = new JSONObject();
                userManagement.put("jwt", jwt);
                if (refreshToken != null) {
                    userManagement.put("refreshToken", refreshToken);
                }

                if (deviceId != null) {
                    userManagement.put("deviceID", deviceId);
                }
                resultJSON.put("userManagement", userManagement);
            }

            String channel = null;
            if (extras != null) {
                channel = extras.getString("destination", null);
            }
            if (channel != null) {
                resultJSON.put("destinationCode", channel);
            }

            String senderType = ApplicationUtil.isTablet(context.get()) ? "android_tablet" : "android_mobile";
            resultJSON.put("senderType", senderType);

            // The analytics id is added only when it is non-empty, so neither null nor an empty
            // string reaches the receiver.
            String adobeMID = AnalyticsManagerProvider.getInstance().getExtras().getString("adobe_mid", null);
            if (!TextUtils.isEmpty(adobeMID)) {
                resultJSON.put("adobeMID", adobeMID);
            }

            JSONObject language = new JSONObject();

            String uiLanguage = LanguageKt.toBrandConfigLanguage(metadata.getContentLanguage());
           String playbackLanguage = LanguageKt.toBrandConfigLanguage(metadata.getPlaybackLanguage());

            language.put("ui", uiLanguage);
            language.put("playback", playbackLanguage);

            resultJSON.put("language", language);

            JSONObject features = new JSONObject();
            boolean isAutoPlayEnabled = videoPlayerPreferences.isUpNextEnabled();
            features.put("enableUpnext",isAutoPlayEnabled);
            resultJSON.put("features",features);

        } catch (JSONException e) {
            // A JSON failure is reported to the listener, but the partly filled object is still
            // returned, so the load goes ahead with whatever keys were written before the failure.
            if (castListener != null) {
                castListener.onPlayerError("Load config failed");
            }
        }

        return resultJSON;
    }

    /**
     * A positive currentTimeMilis wins, and zero or a negative value falls back to the metadata's
     * last position. The chosen value is truncated to int and multiplied by 1000 for
     * setPlayPosition, which takes milliseconds: 42.7 becomes 42 and then 42000.
     */
    private MediaLoadOptions buildMediaLoadOptions(VideoMetadata metadata, float currentTimeMilis) {

        int lastPosition = (int) ((currentTimeMilis > 0) ? currentTimeMilis : metadata.getLastPosition());
        return new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(lastPosition * 1000).build();
    }

    private class RemoteMediaListener extends RemoteMediaClient.Callback {

        @Override
        public void onMetadataUpdated() {

            super.onSendingRemoteMediaRequest();
        }

        @Override
        public void onStatusUpdated() {

            super.onStatusUpdated();

            if (remoteMediaClient == null || castListener == null) {
                return;
            }

            int playerState = remoteMediaClient.getPlayerState();
            int idleReason = remoteMediaClient.getIdleReason();

            switch (playerState) {
                case 1://IDLE (Player was stop OR Finish playing)
                    // Idle is split by reason: only IDLE_REASON_FINISHED counts as a finish, and
                    // any other idle reason becomes onPlayerIdle.
                    if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                        castListener.onPlayerFinish();
                    } else {
                        castListener.onPlayerIdle();
                    }
                    break;
                case 2://PLAYING
                    castListener.onPlayerPlay();
                    break;
                case 3://PAUSED
                    castListener.onPlayerPause();
                    break;
                case 4://BUFFERING
                    castListener.onPlayerBuffering();
                    break;
                case 5://LOADING
                    castListener.onPlayerLoading();
                    break;
                // Any state outside 1 to 5 is reported as an error carrying the raw number; for
                // example, 0 gives "State default: 0".
                default:
                    castListener.onPlayerError("State default: " + playerState);
                    break;
            }
        }
    }


    /**
     * Ties CastManager connection events to this controller: each new session reattaches the media
     * client, and each disconnect runs release.
     */
    private class SimpleCastListener implements CastConnectionListener {
        @Override
        public void onCastConnected(CastSession castSession) {
            connect(castSession);
        }

        @Override
        public void onCastDisconnected() {
            release();
        }
    }

}
