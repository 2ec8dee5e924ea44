/*
 * Turns the result of a video metadata load into playback. On success, live content may first need
 * a fine-location permission; the handler then reports start or required authentication to the
 * PlayVideoCallback and loads the video on a cast receiver, in a player activity or in a player
 * fragment placed in the request's container. On failure it looks up a localized message for the
 * error code and reports it through the same callback. Each time a player fragment attaches or a
 * player activity resumes, the plugin set is rebuilt from the stored metadata, and plugin results
 * come back through an inner callback that updates the fragment's controller. The playRequest,
 * activity and application fields are replaced together, and an application-wide lifecycle
 * listener ties plugin release to destruction of the player activity.
 */
package ca.zenvazo.lib.vidi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import ca.zenvazo.lib.shared.messaging.SimpleDialogMessage;
import ca.zenvazo.lib.shared.permission.RuntimePermissionManager;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.config.bean.AppConfiguration;
import ca.zenvazo.lib.vidi.player.MobileVideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.VideoPlayerError;
import ca.zenvazo.lib.vidi.player.VideoPlayerErrorListener;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.activity.AbstractVideoPlayerActivity;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerActivity;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.info.Info;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.AuthValidator;
import ca.zenvazo.lib.vidi.player.utils.ExoPlayerDataSource;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;
import ca.zenvazo.lib.vidi.player.utils.VideoStreamMessaging;
import ca.zenvazo.lib.vidi.plugin.BlackoutVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.ChaptersVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.ConcurrencyVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.EpisodesVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.LiveChannelScheduleVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.RecoVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.UpNextVidiPlugin;
import ca.zenvazo.lib.vidi.plugin.VidiPlugin;
import ca.zenvazo.lib.vidi.util.PlayerActivityUtil;
import ca.zenvazo.lib.vidi.video.AxisVideoMetadata;
import ca.zenvazo.lib.vidi.video.PlayVideoCallback;
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The provider reports loaded metadata, load errors and constraint updates to this instance. The
 * same instance is the target of constraint reloads requested by the player error listener and by
 * the blackout plugin.
 */
public class MetadataCallbackHandler implements VideoMetadataProvider.VideoMetadataCallback {

    private final Log log = LogFactory.newInstance();

    /**
     * Held weakly so the handler does not keep a detached player fragment alive. It stays null
     * until the first fragment is set, and get() can return null once the fragment is collected.
     */
    private WeakReference<VideoPlayerFragment> videoPlayerFragment;

    private final Vidi vidiInstance;
    private PlayRequest playRequest;

    private final PlayVideoCallback callback;
    /**
     * At most one listener is registered at a time, because handleActivityLifecycle unregisters
     * the previous one before it registers a new one.
     */
    private Application.ActivityLifecycleCallbacks activityCallback;

    /**
     * Shared with VideoStreamMessaging and forwarded unchanged to the player under the error_map
     * key.
     */
    private final HashMap<String, HashMap<String, String>> allLanguageMessageHash;
    private final VideoStreamMessaging messaging;

    private final VideoMetadataProvider metadataProvider;
    private final VideoPlayerErrorListener errorListener;
    private Vidi.Configuration configuration;
    private VidiPlugin.Callback pluginCallback;
    private VideoMetadata metadata;
    /**
     * Rebuilt on every setVideoPlayerFragment call. releasePlugins releases and empties it first,
     * so plugins from an earlier fragment never stay active.
     */
    private List<VidiPlugin> plugins = new ArrayList<>();

    private String recoUrl;
    private String recoIntervalUrl;

    private final Map<String, String> authMap;
    /**
     * True from the end of the constructor until release. The lifecycle listener ignores resume
     * and destroy events once it is false.
     */
    private boolean isInitialized;
    private boolean isUpnextEnabled;
    private boolean isLocationEnabled;
    private Activity activity;
    private Application application;

    /**
     * savePlayRequest must run before isLocationEnabled, because that method reads application,
     * which savePlayRequest derives from the request's activity. The up-next flag is also stored
     * in VideoPlayerPreferences for the player to read.
     */
    MetadataCallbackHandler(Vidi vidiInstance, PlayRequest request,
                            HashMap<String, String> authMap, AppConfiguration config, VideoMetadataProvider metadataProvider) {
        this.vidiInstance = vidiInstance;
        savePlayRequest(request);
        isLocationEnabled = isLocationEnabled(authMap, config);
        this.callback = request.callback;
        this.allLanguageMessageHash = config.getAllLanguageMessageHash();
        messaging = new VideoStreamMessaging(allLanguageMessageHash);
        this.metadataProvider = metadataProvider;
        // Receives this handler as its callback, so a player error with code 3 leads to a
        // constraint reload that ends in onCapiConstraints.
        this.errorListener = new VideoPlayerErrorsListenerImpl(this.metadataProvider, this);
        this.configuration = vidiInstance.getConfiguration();
        this.recoUrl = configuration.reco_url;
        this.recoIntervalUrl = configuration.reco_interval_url;
        this.pluginCallback = new VidiPluginCallback(this.metadataProvider);
        this.isUpnextEnabled = config.getSystemAdminConfig().isUpNextEnabled();
        new VideoPlayerPreferences(request.activity).setUpNextEnabled(isUpnextEnabled);
        this.authMap = authMap;
        // AudioManager.setAllowedCapturePolicy exists only from API 29, so older devices skip
        // applying the request's capture policy.
        if (Build.VERSION.SDK_INT >= 29) {
            AudioManager audioManager = (AudioManager) request.activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setAllowedCapturePolicy(request.audioCapturePolicy);
            }
        }
        isInitialized = true;
    }

    /**
     * Keeps playRequest, activity and application in step. Every later use of activity or
     * application reads the values set here.
     */
    private void savePlayRequest(PlayRequest request) {
        this.playRequest = request;
        activity = playRequest.activity;
        application = activity.getApplication();
    }

    /**
     * Returns false on television devices and whenever the auth map has a jwt key; otherwise the
     * product owner config decides, with true when config is null. Example: a phone request with
     * authMap {jwt: token} returns false, so live content skips the permission step.
     */
    private boolean isLocationEnabled(HashMap<String, String> authMap, AppConfiguration config) {
        if (ApplicationUtil.isTelevision(application) || authMap.containsKey("jwt")) return false;
        return config != null ? config.getProductOwnerConfig().isLocationEnabled() : true;
    }

    private void handleActivityLifecycle() {
            if (activityCallback != null) {
                application.unregisterActivityLifecycleCallbacks(activityCallback);
            }
            activityCallback = new VideoPlayerActivityCallback();
            application.registerActivityLifecycleCallbacks(activityCallback);
    }

    @Override
    public void onVideoMetadataLoaded(VideoMetadata videoMetadata) {
        this.metadata = videoMetadata;
        
        if (!ApplicationUtil.isActivityRunning(activity)) {
            return;
        }
        
        if (videoMetadata == null) {
            // The message is looked up for the request's content language with no fallback text.
            String msg = messaging.getMessage(500.54, playRequest.contentLanguage, null);
             doLoadError("nn", msg);
        } else if (isLocationEnabled && videoMetadata.isLive()) {
            if (PlayerUtil.isPlayServicesConnected(activity)) {
                checkPermission(videoMetadata);
            } else {
                // Missing Play services goes through the normal error path, which also finishes
                // the player activity if it is the current one.
                onVideoMetadataLoadError(500.54, "Play services missing");
            }
            
        } else {
            doLoadSuccess(videoMetadata);
        }
    }

    @Override
    public void onVideoMetadataLoadError(double errorCode, String msg) {
        if (!ApplicationUtil.isActivityRunning(activity)) {
            return;
        }
        // close the player activity if it is showing
        if (activity instanceof VideoPlayerActivity) {
            activity.finish();
        }
        if (errorCode == 401d && callback != null) {
            callback.onVideoAuthenticationRequired();
            return;
        }
        if (messaging != null) {
            msg = messaging.getMessage(errorCode, playRequest.contentLanguage, msg);
            doLoadError(String.valueOf(errorCode), msg);
        }
    }
    
    @Override
    public void onCapiConstraints(CapiContentPackage.Constraints constraints) {
        if ( constraints == null) {return;}
        if (constraints.blackout == null || metadata.isBlackoutAllowed() == constraints.blackout.isAllowed) return;
        
        if (metadata instanceof AxisVideoMetadata) {
            ((AxisVideoMetadata) metadata).setCapiConstraints(constraints);
        }
        
        boolean allowed = constraints.blackout.isAllowed;
        String image = constraints.blackout.blackoutImage == null ? null : constraints.blackout.blackoutImage.url;
        if(videoPlayerFragment != null) {
            videoPlayerFragment.get().handleBlackout(allowed, image);
        }
    }

    // passes an updated jwt on to every active plugin
    public void onAuthUpdate(HashMap<String, String> authMap) {
        // A null map is ignored. A map without a jwt key still triggers a refresh, with a null jwt
        // in the bundle.
        if (authMap == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("jwt", authMap.get("jwt"));
        for (VidiPlugin plugin : plugins) {
            plugin.refresh(bundle);
        }
    }

    /**
     * Requires ACCESS_FINE_LOCATION before live playback. If the permission is already granted,
     * playback starts at once. Otherwise a prompt with the location popup title and message is
     * shown, and its result is handled on the UI thread: an empty result set starts playback, and
     * any other result reports onLocationPermissionDenied when a callback exists.
     */
    private void checkPermission(final VideoMetadata videoMetadata) {
        if (!ApplicationUtil.isActivityRunning(activity)) {
            return;
        }

        RuntimePermissionManager.createInstance(activity, new RuntimePermissionManager.
                OnManagerReady() {
            public void ready(RuntimePermissionManager manager) {
                if (manager.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    doLoadSuccess(videoMetadata);
                } else {
                    RuntimePermissionManager.RequestCallback requestCallback = new RuntimePermissionManager.RequestCallback() {
                        public void onRequestPermissionResult(final Set<String> stringArrayList) {
                            ApplicationUtil.runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            if (stringArrayList != null && stringArrayList.isEmpty()) {
                                                doLoadSuccess(videoMetadata);
                                            } else if (callback != null) {
                                                callback.onLocationPermissionDenied();
                                            }
                                        }
                                    });
                        }
                    };
                    manager.requestUnclearPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(R.string.location_permission_popup_title),
                            activity.getString(R.string.location_permission_popup_message), requestCallback);
                }
            }
        });
    }

    /**
     * Logs the failure, then wraps the code and message in an anonymous SimpleDialogMessage and
     * passes it, with the request's content id, to onVideoPlaybackLoadError. Without a callback
     * nothing is reported.
     */
    private void doLoadError(final String errorCode, final String errorMessage) {
        log.e("Error loading video metadata.");

        if (callback == null) return;

        final SimpleDialogMessage message = new SimpleDialogMessage() {
            public String getCode() {
                return errorCode;
            }

            public String getMessage() {
                return errorMessage;
            }
        };

        callback.onVideoPlaybackLoadError(playRequest.contentId, errorCode, message);
    }

    /**
     * startVideo launches an activity or commits a fragment transaction, so it is posted to the UI
     * thread whatever thread delivered the metadata.
     */
    private void doLoadSuccess(final VideoMetadata videoMetadata) {

        log.v("Video meta data loaded: " + videoMetadata.getId());

        ApplicationUtil.runOnUiThread(new Runnable() {
            public void run() {
                startVideo(videoMetadata);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void setVideoPlayerFragment(final VideoPlayerFragment fragment) {
        boolean isDownload = isDownloaded(metadata);
        
        if (videoPlayerFragment != null) {
            videoPlayerFragment.clear();
        }
        
        videoPlayerFragment = new WeakReference<>(fragment);
        Activity act = fragment != null ? ((Fragment) fragment).getActivity() : activity;
        if (ApplicationUtil.isActivityRunning(act)) {
            savePlayRequest(playRequest.buildUpon().setActivity(act).build());
        }

        releasePlugins();

        // setup plugins
        
        if (metadata.isLive()) {
            VidiPlugin blackout = new BlackoutVidiPlugin(act);
            blackout.setCallback(pluginCallback);
            blackout.initialize();
            plugins.add(blackout);
        }

        // reco plugin
        String jwt = AuthValidator.getJwtToken(metadata);
        Bundle metaBundle = metadata.getExtras();
        // Reco runs when a jwt exists and a reco URL is set, or for any downloaded item. Example:
        // a downloaded item with no jwt and an empty recoUrl still gets a RecoVidiPlugin with a
        // null jwt.
        if ((jwt != null && !TextUtils.isEmpty(recoUrl)) || isDownload) {
            String contentDestination = metaBundle != null ? metaBundle.getString("destination", "") : "";
            // The second argument is true exactly when isDownload is true, since both test for a
            // non-null keySetId.
            ExoPlayerDataSource dataSource = PlayerUtil.getDataSource(activity, metadata.getKeySetId() != null);
            RecoVidiPlugin recoPlugin = new RecoVidiPlugin(
                    jwt, recoUrl, recoIntervalUrl, contentDestination, dataSource
            );
            recoPlugin.setCallback(pluginCallback);
            recoPlugin.initialize();
            plugins.add(recoPlugin);
        }

        // concurrency plugin
        log.d("concurrencyPlugin enabled: " + metadata.isLocked());
        // Locked content gets a concurrency plugin bound to the current fragment. It is given no
        // plugin callback, so its results do not pass through VidiPluginCallback.
        if (metadata.isLocked()) {
            ConcurrencyVidiPlugin concurrencyPlugin = new ConcurrencyVidiPlugin(act, metadata, videoPlayerFragment.get(), configuration);
            concurrencyPlugin.initialize();
            plugins.add(concurrencyPlugin);
        }

        // upnext plugin
        log.d("upnextPlugin enabled: " + isUpnextEnabled);
        // Downloads never get up-next. The prompt info comes from the upnext_promptInfo extra and
        // is null when there are no extras.
        if (isUpnextEnabled && !isDownload) {
            UpNextVidiPlugin upnextPlugin = new UpNextVidiPlugin(vidiInstance, playRequest, videoPlayerFragment.get(), this.metadataProvider,
                    metaBundle != null ? (PromptInfo) metaBundle.getSerializable("upnext_promptInfo") : null,
                    metadata.getContentLanguage()
            );
            upnextPlugin.setCallback(pluginCallback);
            upnextPlugin.initialize();
            plugins.add(upnextPlugin);
        }
        
        // Chapters apply only to non-live, non-downloaded content with extras. Without a chapters
        // list, the plugin is built with its no-argument constructor.
        if (!isDownload && metaBundle != null) {
            if (!metadata.isLive()) {
                List chapters = null;
                Serializable chapsList = metadata.getExtras().getSerializable("chapters");
                if (chapsList != null) {
                    chapters = (List) chapsList;
                }
                ChaptersVidiPlugin chaptersPlugin = chapters != null ? new ChaptersVidiPlugin((chapters)) : new ChaptersVidiPlugin();
                chaptersPlugin.initialize();
                plugins.add(chaptersPlugin);
            }
        }

        if (metadata.isLive()) {

            String assetId = metadata.getId();
            String channelAffCode = metaBundle != null ? metaBundle.getString("channel_affiliate_code") : null;
            // The authenticated flag here means that a jwt is present in the metadata. The
            // affiliate code is null when there are no extras.
            LiveChannelScheduleVidiPlugin liveChannelSchedulePlugin = new LiveChannelScheduleVidiPlugin(metadataProvider, AuthValidator.getJwtToken(metadata) != null, assetId, channelAffCode);
            liveChannelSchedulePlugin.initialize();
            liveChannelSchedulePlugin.setCallback(pluginCallback);
            plugins.add(liveChannelSchedulePlugin);
        }

        if (isContentEpisodic()) {
            // The authenticated flag here means that the auth map is non-empty, unlike the live
            // schedule plugin, which checks for a jwt.
            boolean isAuthenticated = !authMap.isEmpty();

            EpisodesVidiPlugin episodesVidiPlugin = new EpisodesVidiPlugin(metadataProvider, videoPlayerFragment.get(), vidiInstance, playRequest ,
                    isAuthenticated, metadata.getContentLanguage());
            episodesVidiPlugin.initialize();
            episodesVidiPlugin.setCallback(pluginCallback);
            plugins.add(episodesVidiPlugin);
        }
    }

    /**
     * True only when capi_media_type is series and the media type is episode, both compared
     * ignoring case. Missing extras or a missing media type give false. Example: "Series" with
     * "EPISODE" passes.
     */
    private boolean isContentEpisodic() {
        return (metadata.getExtras() != null)
                && metadata.getExtras().getString("capi_media_type", "").equalsIgnoreCase("series")
                && metadata.getMediaType() != null
                && metadata.getMediaType().equalsIgnoreCase("episode");
    }

    /**
     * Locked content without authentication gets onVideoAuthenticationRequired; every other case
     * gets onVideoPlaybackStart. The video is loaded after either callback.
     */
    private void startVideo(VideoMetadata videoMetadata) {
        if (callback != null) {
            if (videoMetadata.isLocked()) {
                if (!AuthValidator.isAuthenticated(videoMetadata)) {
                    callback.onVideoAuthenticationRequired();
                } else {
                    callback.onVideoPlaybackStart(playRequest.contentId);
                }
            }
            else
            {
                callback.onVideoPlaybackStart(playRequest.contentId);
            }
        }

        CastManager castManager = CastManager.getInstance(activity);

        // Used only for the log line. The branch below also keeps downloaded items off the cast
        // receiver.
        String deciderType;
        if (castManager != null && castManager.isCastConnected()) deciderType = "cast";
        else if (playRequest.videoPlayerContainer == null) deciderType = "activity";
        else deciderType = "fragment";
        log.d("load video on: " + deciderType);

        // launch video on chromecast device if connected
        if (castManager != null && castManager.isCastConnected() && !isDownloaded(videoMetadata)){
            log.d("Launching video on cast receiver");
            castManager.load(videoMetadata, playRequest.lastPlaybackPosition);
        } else {
            log.d("Launching video player activity");
            loadVideoPlayer(activity, videoMetadata, playRequest.videoPlayerContainer, errorListener);
        }
    }

    /**
     * Registers the lifecycle listener before launching, so the player activity's resume and
     * destroy events are seen. With no container, it starts the player activity chosen by
     * PlayerActivityUtil, passing metadata, forced DRM level and the message map as extras. With a
     * container, it places a retained MobileVideoPlayerFragment, carrying the same values as
     * arguments, into that container.
     */
    private void loadVideoPlayer(Activity activityContext, VideoMetadata videoMetadata, ViewGroup videoPlayerContainer, VideoPlayerErrorListener errorListener) {
        
        if (!ApplicationUtil.isActivityRunning(activityContext)) {
            return;
        }

        handleActivityLifecycle();
        
        // load video player within activity or fragment view
        if (videoPlayerContainer == null) {
            Intent intent = new Intent(activityContext, PlayerActivityUtil.getPlayerActivity(activityContext));
            intent.putExtra("forced_drm_level", configuration.forced_drm_level);
            if (videoMetadata!=null) intent.putExtra("video_metadata", videoMetadata);
            intent.putExtra("error_map", allLanguageMessageHash);
            activityContext.startActivity(intent);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("video_metadata", videoMetadata);
            args.putString("forced_drm_level", configuration.forced_drm_level);
            args.putSerializable("error_map", allLanguageMessageHash);
            final MobileVideoPlayerFragment playerFragment = new MobileVideoPlayerFragment();
            playerFragment.setArguments(args);
            playerFragment.setPlayerErrorListener(errorListener);
            playerFragment.setRetainInstance(true);
            // Plugins are built only once the fragment reports that it is attached, because setup
            // reads the fragment's activity.
            playerFragment.setCallback(new VideoPlayerFragment.Callback() {
                @Override
                public void onAttach() {
                    setVideoPlayerFragment(playerFragment);
                }
            });

            FragmentManager fragmentManager = activityContext.getFragmentManager();
            // The tag is the one onActivityResumed searches for, so the fragment can be found
            // again after the activity resumes.
            fragmentManager.beginTransaction().replace(videoPlayerContainer.getId(), playerFragment,
                    VideoPlayerFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Clears isInitialized first, so later lifecycle events are ignored. The method can run more
     * than once: plugins are already emptied, and unregistering is repeated.
     */
    void release() {
        isInitialized = false;

            releasePlugins();
        
        if (application != null && activityCallback != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallback);
        }
    }

    private void releasePlugins(){
        for (VidiPlugin plugin : plugins) if (plugin != null) plugin.release();
        plugins.clear();
    }

    /**
     * A non-null keySetId marks an offline item; null metadata counts as not downloaded.
     */
    private boolean isDownloaded(VideoMetadata metadata) {
        return metadata != null && metadata.getKeySetId() != null;
    }

    /**
     * Receives events for every activity in the application but acts only on
     * AbstractVideoPlayerActivity instances.
     */
    private class VideoPlayerActivityCallback implements Application.ActivityLifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            log.e("onActivityCreated");
        }

        public void onActivityStarted(Activity activity) {

        }

        public void onActivityResumed(Activity activity) {
            // On each resume it finds the player fragment by tag and rebinds to it, which rebuilds
            // all plugins.
            if (activity instanceof AbstractVideoPlayerActivity && ApplicationUtil.isActivityRunning(activity) && isInitialized) {
                FragmentManager manager = ((AbstractVideoPlayerActivity) activity).getFragmentManager();
                Fragment frag = manager.findFragmentByTag(VideoPlayerFragment.class.getSimpleName());
                if (frag != null && frag instanceof VideoPlayerFragment) {
                    setVideoPlayerFragment((VideoPlayerFragment) frag);
                }
            }
        }

        public void onActivityPaused(Activity activity) {

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {
            // Destroying a player activity ends this handler: plugins are released and the
            // listener removes itself.
            if (activity instanceof AbstractVideoPlayerActivity && isInitialized) {
                release();
                if (application != null && activityCallback != null) {
                    application.unregisterActivityLifecycleCallbacks(activityCallback);
                }
            }
        }
    }

    /**
     * Routes each plugin result by plugin type. A blackout result triggers a constraint reload
     * that ends in onCapiConstraints. A reco 401 status forces authentication. An up-next bundle
     * goes to the fragment. A live schedule result sets the show name, and an episodes result sets
     * the season info. Being synchronized, it handles one result at a time.
     */
    private class VidiPluginCallback implements VidiPlugin.Callback {
        
        private VideoMetadataProvider provider;

        VidiPluginCallback(VideoMetadataProvider metadataProvider){
            provider = metadataProvider;
        }
        
        public synchronized void onResult(Bundle data, VidiPlugin plugin) {
            if (plugin instanceof BlackoutVidiPlugin) {
                if (null != provider){
                    provider.getConstraints(MetadataCallbackHandler.this);
                }
            } else if (plugin instanceof RecoVidiPlugin) {
                if (data != null){
                    // The default of -1 means a bundle without the key never triggers
                    // authentication.
                    int statusCode = data.getInt("video_player_error", -1);

                    // if error flag is set then trigger (enforce) authentication for this player
                    if (statusCode == 401 && callback != null) {
                        callback.onVideoAuthenticationRequired();
                    }
                }
            } else if (plugin instanceof UpNextVidiPlugin){
                if (data == null) return;
                if (videoPlayerFragment != null) {
                    videoPlayerFragment.get().handleUpNextContent(data);
                }
            } else if (plugin instanceof LiveChannelScheduleVidiPlugin) {
                String showTitle = data.getString("live_content_show_name", null);
                if (showTitle != null) {
                    videoPlayerFragment.get().getController().setLiveShowName(showTitle);
                }
            } else if (plugin instanceof EpisodesVidiPlugin) {
                Info.Season seasonInfo = (Info.Season)data.getSerializable("season_info");
                videoPlayerFragment.get().getController().setSeasonInfoData(seasonInfo);
            }
        }
    }

    /**
     * Static, so it holds no implicit handler reference; the handler is passed in as the callback
     * that receives constraint results. Every code other than 3 is ignored.
     */
    static class VideoPlayerErrorsListenerImpl implements VideoPlayerErrorListener {

        VideoMetadataProvider videoMetadataProvider;
        VideoMetadataProvider.VideoMetadataCallback callback;

        public VideoPlayerErrorsListenerImpl(VideoMetadataProvider videoMetadataProvider, VideoMetadataProvider.VideoMetadataCallback callback) {
            this.videoMetadataProvider =videoMetadataProvider;
            this.callback = callback;
        }

        public void onPlayerError(VideoPlayerError error) {
            // error code 3: re-check the content constraints
            if (error.getCode() == 3) {
                if( null != videoMetadataProvider) {
                    videoMetadataProvider.getConstraints(callback);
                }
            }

        }
    }
}
