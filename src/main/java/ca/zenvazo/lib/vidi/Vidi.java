/*
 * Vidi is the entry point for video playback. It builds a Capi client and a VideoMetadataProvider
 * from its Configuration, and it keeps auth, IMA, postal code and brand settings that feed each
 * metadata request. playVideo checks the request, clears the container and replaces the previous
 * MetadataCallbackHandler. It then signals load on the UI thread and either reports a
 * rooted-device error or requests metadata with the handler as callback. The setters change state
 * that later playVideo calls read, and a "destination" auth entry rebuilds the client and
 * provider.
 */
package ca.zenvazo.lib.vidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.location.LocationInfo;
import ca.zenvazo.lib.shared.security.RootDetection;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.capi.Capi;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.VideoQuality;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;
import ca.zenvazo.lib.vidi.video.ImaParams;
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider;

import java.util.HashMap;

/**
 * The main Vidi class that allows for playing videos.
 */
@SuppressLint("RestrictedApi")
public class Vidi {

    private Log log;

    private Capi capi;
    /**
     * Handler for the latest playVideo call; it is replaced on each call and receives JWT updates
     * from setAuthParams.
     */
    private MetadataCallbackHandler metadataCallback;
    private VideoMetadataProvider videoMetadataProvider;
    private Vidi.Configuration configuration;
    /**
     * Its "jwt" key turns off location lookup and its "destination" key overrides the configured
     * destination.
     */
    private HashMap<String, String> authParamsMap;
    private ImaParams imaParams;
    private String postalCode;
    private AppConfiguration brandConfig;

    private static Log newLogInstance() {
        return LogFactory.newInstance();
    }

    /**
     * Default constructor with a basic {@link Configuration}.
     */
    public Vidi(Vidi.Configuration configuration, Application application) {
        init(configuration);
    }

    private void init(Vidi.Configuration configuration) {
        // Must be assigned before createCapiInstance, which reads base_url, destination and
        // platform from this field.
        this.configuration = configuration;

        createCapiInstance(configuration.destination);

        this.authParamsMap = new HashMap<>();
        this.log = newLogInstance();
    }

    private void createCapiInstance(String destination) {
        Uri baseUrl = Uri.parse(configuration.base_url);
        // A null or empty destination falls back to configuration.destination; the provider is
        // recreated so that it wraps the new Capi.
        this.capi = new Capi(baseUrl, TextUtils.isEmpty(destination) ? configuration.destination : destination, configuration.platform);
        this.videoMetadataProvider = new VideoMetadataProvider(capi);
    }

    /**
     * Request to play a video. The player will appear inside the
     * {@link PlayRequest#videoPlayerContainer} set in the play request.
     *
     * @param playRequest The play request representing the details of this
     *                    video playback request.
     */
    @SuppressLint("MissingPermission")
    public void playVideo(final PlayRequest playRequest) {
        if (playRequest == null) {
            throw new IllegalArgumentException("Request can not be null");
        }

        if (playRequest.activity == null) {
            throw new IllegalArgumentException("Activity can not be null.");
        }

        final Activity activity = playRequest.activity;

        // Zero and negative content ids are rejected.
        if (playRequest.contentId <= 0) {
            throw new IllegalArgumentException("axisContentId must be greater than 0.");
        }

        ViewGroup videoPlayerContainer = playRequest.videoPlayerContainer;

        if (videoPlayerContainer != null) {
            // Removes views from any earlier playback before the new player is added.
            videoPlayerContainer.removeAllViews();
        }

        // Decides below whether a LocationInfo is sent with the metadata request or null is passed
        // instead.
        final boolean isLocationEnabled = isLocationEnabled(activity);

        // The earlier request's handler is released before one for this request replaces it.
        if(metadataCallback != null) {
            metadataCallback.release();
        }

        this.metadataCallback = new MetadataCallbackHandler(this, playRequest, authParamsMap, brandConfig, videoMetadataProvider);

        log.v("Getting video metadata for " + playRequest.contentId);

        // Posted before the root check, so a rooted device still gets the load notification and
        // then the error through the handler.
        if (playRequest.callback != null) {
            ApplicationUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playRequest.callback.onVideoPlaybackLoad(playRequest.contentId);
                }
            });
        }

        // Only runs when root detection is enabled for this activity; a rooted device gets error
        // code 500.53 and no metadata request is made.
        if(PlayerUtil.isRootDetectionEnabled(activity) && RootDetection.isRooted(activity)) {
            metadataCallback.onVideoMetadataLoadError(500.53, "Device is rooted");
            return;
        }

        // Uses the brand destination from the auth params when present, and a VideoQuality built
        // from the activity's player preferences.
        videoMetadataProvider.getVideoMetadata(playRequest, configuration.deviceId, getBrandDestination(), authParamsMap,
                isLocationEnabled ? new LocationInfo(activity) : null, imaParams, postalCode, brandConfig, new VideoQuality(new VideoPlayerPreferences(playRequest.activity)), metadataCallback);
    }

    /**
     * Set authentication parameters used for video metadata requests.
     *
     * @param params Authentication parameters. A "jwt" entry is forwarded to the
     *               current playback; a "destination" entry replaces the
     *               configured destination.
     */
    public void setAuthParams(HashMap<String, String> params) {
        // A null map leaves the previous parameters in place; a non-null map replaces them
        // entirely rather than merging.
        if(params != null) {
            authParamsMap.clear();
            authParamsMap.putAll(params);
            // The JWT reaches playback only when playVideo has already created a handler.
            if(params.containsKey("jwt") && metadataCallback != null) {
               metadataCallback.onAuthUpdate(params);
            }
            if(params.containsKey("destination")) {
                // Later playVideo calls use the rebuilt provider; an empty value falls back to the
                // configured destination.
                createCapiInstance(params.get("destination"));
            }
        }
    }

    /**
     * Set IMA parameters passed along with video metadata requests.
     *
     * @param params IMA SDK parameters.
     */
    public void setImaParams(ImaParams params) {
        imaParams = params;
    }

    /**
     * Set client application configuration, i.e. app product owner info.
     *
     * @param appConfiguration see {@link AppConfiguration}.
     */
    public void setAppConfiguration(AppConfiguration appConfiguration) {
        // A null configuration is ignored, so the previous brand config stays.
        if(appConfiguration != null) {
            brandConfig = appConfiguration;
        }
    }


    /**
     * Push an analytics event to the analytics manager.
     * @param event to register
     */
    public void submitAnalyticsEvent(AnalyticsEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event can not be null.");
        }

        AnalyticsManagerProvider.getInstance().pushEvent(event);
    }

    private boolean isLocationEnabled(Context context) {
        // True only on a non-television device with no "jwt" auth entry, and only if there is no
        // brand config or its product owner enables location. For example, a phone with no brand
        // config and no JWT gives true, while adding a "jwt" entry gives false.
        return !ApplicationUtil.isTelevision(context) && !authParamsMap.containsKey("jwt") &&
                (brandConfig != null ? brandConfig.getProductOwnerConfig().isLocationEnabled() : true);
    }

    /**
     * Get Vidi configuration
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    private String getBrandDestination() {
        // Example: auth params {"destination": "x"} yield "x"; without that key the configured
        // destination is used.
        return authParamsMap.containsKey("destination") ? authParamsMap.get("destination") : configuration.destination;
    }

    public static class Configuration {
        public final String base_url;
        public final String destination;
        public final String platform;
        public final String reco_url;
        public final String reco_interval_url;
        public final String profile_url;
        public final String deviceId;
        public final String forced_drm_level;

        /**
         * Only the first three fields are settable; the others, deviceId included, stay null, so
         * playVideo passes a null device id.
         */
        public Configuration(String base_url, String destination, String platform) {
            this.base_url = base_url;
            this.destination = destination;
            this.platform = platform;
            this.reco_url = null;
            this.reco_interval_url = null;
            this.profile_url = null;
            this.deviceId = null;
            this.forced_drm_level = null;
        }
    }
}
