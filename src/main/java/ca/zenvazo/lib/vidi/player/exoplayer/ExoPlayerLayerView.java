/*
 * Plays DRM-protected DASH video, with optional IMA ads, inside a FrameLayout that hosts an
 * ExoPlayer PlayerView, and passes player and ad events on to registered listeners. Callers first
 * call setVideoMetadata, which releases any earlier player, then builds a Widevine DRM session
 * manager, a track selector and a SimpleExoPlayer. Next, onVideoPlay or onVideoPlayWithAd builds
 * the DASH source, merges any VTT captions, wraps the result in an ads source when ads are
 * allowed, and prepares the player. Player state changes become OnPlayerEventListener calls, and
 * events from the IMA AdsManager become OnAdEventListener calls. release tears all of this down
 * and marks the view recycled, so play, pause and resume throw until setVideoMetadata runs again.
 */
package ca.zenvazo.lib.vidi.player.exoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.exception.BMIllegalStateException;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.ExoPlayerListenerBridge;
import ca.zenvazo.lib.vidi.player.R;
import ca.zenvazo.lib.vidi.player.VideoPlayerPreferences;
import ca.zenvazo.lib.vidi.player.caption.LiveCaptionHelper;
import ca.zenvazo.lib.vidi.player.controller.BadAdHunter;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.ExoPlayerDataSource;
import ca.zenvazo.lib.vidi.player.utils.ImageDownloader;
import ca.zenvazo.lib.vidi.player.utils.PlayerUtil;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Owns one player at a time: each setVideoMetadata discards the previous player, DRM objects and
 * ad state before building new ones.
 */
public class ExoPlayerLayerView extends FrameLayout
    implements ExoPlayerLayer, Player.EventListener {

    private Context context;
    private BadAdHunter adHunter;
    private DefaultTrackSelector trackSelector;
    private ExoPlayerDataSource dataSource;
    /**
     * Rebuilt on every play. It starts as the DASH source and may be wrapped in a
     * MergingMediaSource for captions and then in an AdsMediaSource.
     */
    private MediaSource avMediaSource;
    /**
     * Created lazily on the first play with an ad tag and reused until release nulls it.
     */
    private ImaAdsLoader imaAdsLoader;
    private SimpleExoPlayer exoPlayer;
    private DefaultDrmSessionManager drmSessionManager;
    private FrameworkMediaDrm mediaDrm;
    private PlayerView simpleExoPlayerView;
    private DataSource.Factory mediaDataSourceFactory;
    private VideoMetadata videoMetadata;
    /**
     * External listener kept across players; setVideoMetadata attaches it to each new player, and
     * release does not clear it.
     */
    private Player.EventListener eventListener;
    /**
     * Player listeners; the add methods reject null and duplicates, and release empties the list.
     */
    private List<ExoPlayerLayer.OnPlayerEventListener> listener;
    private List<ExoPlayerLayer.OnAdEventListener> adListener;
    private AdsManager adsManager;
    private AdsManagerEventListener adsManagerEventListener;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private LiveCaptionHelper captionHelper;
    /**
     * Set by release and cleared by setVideoMetadata; play, pause and resume throw while it is
     * true.
     */
    private boolean isRecycled;
    private boolean isCaptioningEnabled = false;

    /**
     * Runs when the IMA loader has produced an AdsManager. Analytics is told before the null
     * check, so it also sees a null manager. The listeners registered here are the ones release
     * later removes.
     */
    AdsLoader.AdsLoadedListener adsLoaderListener = new AdsLoader.AdsLoadedListener() {
        @Override public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            AnalyticsManagerProvider.getInstance()
                                    .onNewAdsManager(adsManagerLoadedEvent.getAdsManager(),
                                        ExoPlayerLayerView.this);

            adsManager = adsManagerLoadedEvent.getAdsManager();

            if (adsManager == null) {
                return;
            }

            adsManagerEventListener = new AdsManagerEventListener();
            adErrorListener = new AdsManagerErrorListener();

            adsManager.addAdEventListener(adsManagerEventListener);
            adsManager.addAdErrorListener(adErrorListener);

            if (adHunter != null) {
                adHunter.onConnect(ExoPlayerLayerView.this, adsManager);
            }
        }
    };

    private Log log = LogFactory.newInstance();

    public ExoPlayerLayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the view is built here; no player exists until setVideoMetadata, and the track selector
     * created below is replaced there.
     */
    public ExoPlayerLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.listener = new ArrayList<>();
        this.adListener = new ArrayList<>();
        this.adHunter = new BadAdHunter();

        AdaptiveTrackSelection.Factory trackSelectionFactory =
            new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        simpleExoPlayerView = new PlayerView(context, attrs);
        simpleExoPlayerView.setBackgroundColor(Color.BLACK);
        // Built-in controls are turned off, so playback is driven only through this class's
        // methods.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        // Applies the stored zoom preference before the player view is added.
        toggleZoom();

        addView(simpleExoPlayerView);
    }

    /**
     * Translates ExoPlayer states into listener calls. STATE_READY means playing when
     * playWhenReady is true and paused otherwise, so a pause after buffering is reported as
     * onPlayerPause.
     */
    @Override public void onPlayerStateChanged(boolean playWhenReady,
        @Player.State int playbackState) {
        log.d("ContentEvent.Type: " + playbackState);

        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                for (OnPlayerEventListener l : listener) {
                    l.onPlayerBuffering();
                }
                break;
            }
            case Player.STATE_READY: {
                for (OnPlayerEventListener l : listener) {
                    if (playWhenReady) {
                        l.onPlayerPlay();
                    } else {
                        l.onPlayerPause();
                    }
                }
                break;
            }
            case Player.STATE_IDLE: {
                for (OnPlayerEventListener l : listener) {
                    l.onPlayerIdle();
                }
                break;
            }
            case Player.STATE_ENDED: {
                for (OnPlayerEventListener l : listener) {
                    l.onPlayerFinish();
                }
                break;
            }
            default: {
                log.w("Unhandled ExoPlayer playbackState " + playbackState);
            }
        }

        // The caption helper exists only after a live video was set; it re-evaluates after every
        // state change with the current caption switch.
        if (captionHelper != null) {
            captionHelper.updateMetrics(exoPlayer, isCaptioningEnabled);
        }
    }

    /**
     * Timeline, track and loading changes have no effect; only state, error and discontinuity
     * callbacks do anything.
     */
    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Errors are passed on unchanged to every player listener.
     */
    @Override public void onPlayerError(ExoPlaybackException e) {
        for (OnPlayerEventListener l : listener) {
            l.onPlayerError(e);
        }
    }

    /**
     * Only logs the title and id of the current video; listeners are not notified.
     */
    @Override public void onPositionDiscontinuity(int reason) {
        log.w("ExoPlayer position discontinuity for video " + videoMetadata.getTitle() + " ["
            + videoMetadata.getId() + "]");
    }

    /**
     * Frees the player, then the DRM object, then the ad loader and its overlay views, and empties
     * both listener lists. Listeners must therefore be re-added after each setVideoMetadata,
     * because that method calls release first.
     */
    @Override public void release() {
        drmSessionManager = null;

        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }

        if (imaAdsLoader != null) {
            imaAdsLoader.release();
            imaAdsLoader = null;
            // The overlay is cleared only when an ad loader existed; a blackout image drawn
            // without ads stays until clearBlackoutView.
            simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
        }

        adListener.clear();
        listener.clear();
        trackSelector = null;
        videoMetadata = null;
        isRecycled = true;

        if (adHunter != null) {
            adHunter.onRelease();
        }

        // Detaches this class's own listeners from the AdsManager before dropping the reference.
        if (adsManager != null) {
            if (adErrorListener != null) {
                adsManager.removeAdErrorListener(adErrorListener);
            }
            if (adsManagerEventListener != null) {
                adsManager.removeAdEventListener(adsManagerEventListener);
            }

            adsManager = null;
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per event.
     */
    @Override public void addOnPlayerEventListener(OnPlayerEventListener l) {
        if (l != null && !this.listener.contains(l)) {
            this.listener.add(l);
        }
    }

    @Override public void removeOnPlayerEventListener(OnPlayerEventListener l) {
        if (l != null) {
            this.listener.remove(l);
        }
    }

    @Override public void addOnAdEventListener(OnAdEventListener l) {
        if (l != null && !this.adListener.contains(l)) {
            this.adListener.add(l);
        }
    }

    @Override public void removeOnAdEventListener(OnAdEventListener l) {
        if (l != null) {
            this.adListener.remove(l);
        }
    }

    /**
     * Reads the ADS_ENABLED flag from the application's meta-data. A bundle without the key counts
     * as enabled, but a null bundle counts as disabled.
     */
    private boolean areAdsEnabled() {
        Bundle metadata = ApplicationUtil.getMetadata(context);

        return metadata != null && metadata.getBoolean(
            "ca.zenvazo.lib.player.ADS_ENABLED", true);
    }

    /**
     * Maps IMA ad event types to OnAdEventListener callbacks; types without a case below are
     * dropped.
     */
    private class AdsManagerEventListener implements AdEvent.AdEventListener {
        @Override public void onAdEvent(AdEvent adEvent) {
            Ad ad = adEvent.getAd();
            AdEvent.AdEventType adEventType = adEvent.getType();

            // Events without an ad are dropped here before dispatch, except content resume and
            // all-ads-completed, which carry no ad.
            if ((ad == null && adEventType != AdEvent.AdEventType.CONTENT_RESUME_REQUESTED
                && adEventType != AdEvent.AdEventType.ALL_ADS_COMPLETED) || adListener == null) {
                return;
            }

            if (adEventType != AdEvent.AdEventType.AD_PROGRESS) {
                // Only log events other than AD_PROGRESS.
                log.d("AdEvent.Type: " + adEventType.name());
            }

            // The same event object reaches every registered ad listener in registration order.
            switch (adEventType) {
                case LOADED: {
                    for (OnAdEventListener l : adListener) {
                        l.onLoaded(ad);
                    }
                    break;
                }
                case STARTED: {
                    for (OnAdEventListener l : adListener) {
                        l.onPlay(ad);
                    }
                    break;
                }
                case PAUSED: {
                    for (OnAdEventListener l : adListener) {
                        l.onPause(ad);
                    }
                    break;
                }
                case RESUMED: {
                    for (OnAdEventListener l : adListener) {
                        l.onResume(ad);
                    }
                    break;
                }
                case CONTENT_PAUSE_REQUESTED: {
                    for (OnAdEventListener l : adListener) {
                        l.onContentPause(ad);
                    }
                    break;
                }
                case CONTENT_RESUME_REQUESTED: {
                    for (OnAdEventListener l : adListener) {
                        l.onContentResume();
                    }
                    break;
                }
                case ALL_ADS_COMPLETED: {
                    for (OnAdEventListener l : adListener) {
                        l.onAllAdsCompleted();
                    }
                    break;
                }
                case AD_PROGRESS: {
                    for (OnAdEventListener l : adListener) {
                        l.onProgress(ad);
                    }
                    break;
                }
                case COMPLETED: {
                    for (OnAdEventListener l : adListener) {
                        l.onComplete(ad);
                    }
                    break;
                }
                // LOG events carry their details in the ad data map. Missing entries default to
                // code 500, type "unknown" and the literal message "errorMessage"; a present
                // errorCode must be a decimal integer string for parseInt.
                case LOG: {
                    Map<String, String> data = adEvent.getAdData();
                    int errorCode = (data.containsKey("errorCode")) ? Integer
                        .parseInt(data.get("errorCode")) : 500;
                    String type = (data.containsKey("type")) ? data.get("type") : "unknown";
                    String message =
                        (data.containsKey("errorMessage")) ? data.get("errorMessage") :
                            "errorMessage";

                    log.w("AdEvent.Log: " + message);

                    for (OnAdEventListener l : adListener) {
                        l.onLog(errorCode, type, message);
                    }
                }
                // Any event type not listed above is ignored after logging.
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Forwards IMA errors as numeric code, type name and message. A missing error type becomes
     * "unknown".
     */
    private class AdsManagerErrorListener implements AdErrorEvent.AdErrorListener {
        @Override public void onAdError(AdErrorEvent adErrorEvent) {
            if (adErrorEvent == null || adListener == null) {
                return;
            }

            AdError error = adErrorEvent.getError();
            int code = error.getErrorCodeNumber();
            String type = (error.getErrorType() != null) ? error.getErrorType().toString() :
                "unknown";
            String message = error.getMessage();

            log.e("AdEvent.Error: " + message);

            for (OnAdEventListener l : adListener) {
                l.onError(code, type, message);
            }
        }
    }

    /**
     * Swaps the listener on the current player if one exists and stores it so later players get it
     * too.
     */
    public void setExoPlayerEventListener(Player.EventListener eventListener) {
        if (exoPlayer != null) {
            exoPlayer.removeListener(this.eventListener);
            exoPlayer.addListener(eventListener);
        }
        this.eventListener = eventListener;
    }

    /**
     * Must run before any play call. It replaces the player, so it also resets position, ads and
     * DRM state from the previous video.
     */
    public void setVideoMetadata(VideoMetadata metadata, String securityLevel)
        throws UnsupportedDrmException {
        // Releasing first frees the old player and DRM object and clears all listeners.
        release();

        // Assigned before the data source is chosen because isDownloaded reads it: a non-null key
        // set id selects the downloaded-content source.
        videoMetadata = metadata;
        dataSource = PlayerUtil.getDataSource(context, isDownloaded());
        mediaDataSourceFactory = dataSource.buildDataSourceFactory();

        AdaptiveTrackSelection.Factory trackSelectionFactory =
            new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // Live videos get a caption helper bound to this new track selector; setCaptionState
        // depends on it for live content.
        if (metadata.isLive()) {
            captionHelper = new LiveCaptionHelper(trackSelector);
        }

        // Widevine license requests go over HTTP to the video's license URI, using the data
        // source's HTTP factory.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(metadata.getLicenseUri()
            .toString(), dataSource.buildHttpDataSourceFactory());
        mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
        drmSessionManager = new DefaultDrmSessionManager(C.WIDEVINE_UUID, mediaDrm, drmCallback, null);

        // The level is uppercased before use, so "l3" becomes "L3". If the DRM rejects it, the
        // error is logged and setup continues with the device default.
        if (!TextUtils.isEmpty(securityLevel)) {
            try {
                mediaDrm.setPropertyString("securityLevel", securityLevel.toUpperCase());
            } catch (IllegalArgumentException e) {
                log.e("Failed to set DRM security level.", e);
            }
        }

        // Passes the stored offline key set id for downloaded videos, and null otherwise.
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, metadata.getKeySetId());

        // Extension renderers are off, and all players share the data source's bandwidth meter
        // with this track selector.
        exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF))
            .setTrackSelector(trackSelector).setBandwidthMeter(ExoPlayerDataSource.BANDWIDTH_METER).build();
        // Registering this view is what routes state changes and errors to the player listeners.
        exoPlayer.addListener(this);

        AnalyticsListener videoRendererEventListener =
            ExoPlayerListenerBridge.getInstance().getVideoRenderEventListener();
        if (videoRendererEventListener != null) {
            exoPlayer.addAnalyticsListener(videoRendererEventListener);
        }

        if (eventListener != null) {
            exoPlayer.addListener(eventListener);
        }

        simpleExoPlayerView.setPlayer(exoPlayer);

        // Cleared here, after the player exists, so play's recycled check passes only once setup
        // has finished.
        isRecycled = false;
        if (dataSource != null) {
            // The video id must be a decimal integer string; the same parse happens again in play.
            dataSource.setPlayerCreated(Integer.parseInt(metadata.getId()));
        }
    }

    public void onVideoPlay() {
        play(null);
    }

    public void onVideoPlayWithAd(String adTagUrl) {
        play(adTagUrl);
    }

    /**
     * Throws unless setVideoMetadata has run since the last release. Each call builds a new source
     * chain and prepares the player with it.
     */
    private void play(String adTag) {
        if (videoMetadata == null) {
            throw new BMIllegalStateException("video metadata has not been set.");
        }
        if (exoPlayer == null) {
            throw new BMIllegalStateException("exoplayer was not created.");
        }
        if (isRecycled) {
            throw new BMIllegalStateException("view has been recycled.");
        }

        // The manifest parser keeps only the representations that the data source lists for this
        // video id.
        avMediaSource = new DashMediaSource.Factory(
            new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
            dataSource.buildDataSourceFactory()).setDrmSessionManager(drmSessionManager).setManifestParser(
            new FilteringManifestParser<>(new DashManifestParser(),
                dataSource.getRepresentationKeys(Integer.parseInt(videoMetadata.getId()))))
            .createMediaSource(videoMetadata.getUri());
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        avMediaSource.addDrmEventListener(new Handler(), new DefaultDrmSessionListener());

        // Captions are merged before the ad wrap so the ad source wraps both video and subtitles.
        MediaSource captions = dataSource.getVttMediaSource(videoMetadata);
        if (captions != null) {
            avMediaSource = new MergingMediaSource(avMediaSource, captions);
        }

        createAdContent(adTag);
        exoPlayer.setPlayWhenReady(true);

        // The stored position is treated as whole seconds; any value of zero or more means resume.
        // For 90, the player seeks to 90000 ms and prepare is called with resetPosition false so
        // the seek is kept. For -1, there is no seek and prepare resets to the default start.
        int videoPosition = (int) videoMetadata.getLastPosition();
        boolean resumeFromLastPosition = videoPosition >= 0;
        if (resumeFromLastPosition) {
            onVideoPositionChange(videoPosition);
        }
        exoPlayer.prepare(avMediaSource, !(resumeFromLastPosition), false);
    }

    private boolean isDownloaded() {
        return (videoMetadata != null) && (videoMetadata.getKeySetId() != null);
    }

    /**
     * Wraps the current source only when ads are enabled and the tag is non-empty. If any
     * exception occurs while building, the unwrapped source is kept and playback goes on without
     * ads.
     */
    public void createAdContent(String adTagUrl) {
        if (areAdsEnabled() && !TextUtils.isEmpty(adTagUrl)) {
            try {
                avMediaSource = createAdsMediaSource(avMediaSource, Uri.parse(adTagUrl));
            } catch (Exception e) {
                log.e("Playing sample without ads, as the IMA extension was not loaded");
            }
        }
    }

    /**
     * Throws after release; before the first setVideoMetadata there is no player, so nothing
     * happens.
     */
    public void onVideoPause() {
        if (isRecycled) {
            throw new BMIllegalStateException("view has been released.");
        }
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public void onVideoResume() {
        if (isRecycled) {
            throw new BMIllegalStateException("view has been released.");
        }
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Only DRM errors are logged; key load, restore and removal events have no effect.
     */
    private class DefaultDrmSessionListener implements DrmSessionEventListener {
        @Override public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            //no-op
        }

        @Override public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
            log.e("DrmListener.Error: " + ((e != null) ? e.getMessage() : "Error"));
        }

        @Override public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            //no-op
        }

        @Override public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            //no-op
        }
    }

    /**
     * The IMA loader is built on the first call with 15-second media and VAST timeouts, attached
     * to the current player, and hooked to adsLoaderListener so the AdsManager is captured.
     * Clearing the overlay removes any blackout image, since the ad UI uses the same frame.
     */
    private MediaSource createAdsMediaSource(MediaSource source, Uri uri) {
        if (imaAdsLoader == null) {
            imaAdsLoader =
                new ImaAdsLoader.Builder(context).setMediaLoadTimeoutMs(15000).setVastLoadTimeoutMs(15000).buildForAdTag(uri);
            imaAdsLoader.getAdsLoader().addAdsLoadedListener(adsLoaderListener);
            imaAdsLoader.setPlayer(exoPlayer);
            simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
        }

        return new AdsMediaSource(source, new DataSpec(uri), uri, new DefaultMediaSourceFactory(mediaDataSourceFactory),
            imaAdsLoader, simpleExoPlayerView);
    }

    /**
     * Replaces everything in the overlay frame, ad UI included, with a frame holding an image
     * loaded from the given source.
     */
    public void drawBlackoutView(String blackoutImage) {
        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
        FrameLayout blackoutImageLayout = new FrameLayout(getContext());
        ImageView imageView = new ImageView(context);
        blackoutImageLayout.addView(imageView);
        new ImageDownloader().load(blackoutImage).into(imageView);
        simpleExoPlayerView.getOverlayFrameLayout().addView(blackoutImageLayout);
    }

    public void clearBlackoutView() {
        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
    }

    /**
     * Takes seconds; the 1000L literal makes the multiplication long, so 3,000,000 seconds gives
     * 3,000,000,000 ms without int overflow.
     */
    public void onVideoPositionChange(int seconds) {
        if (exoPlayer != null) {
            long millis = Math.min(Long.MAX_VALUE, seconds * 1000L);
            exoPlayer.seekTo(millis);
        }
    }

    /**
     * Returns whole seconds, or -1 when no player exists. The cast applies before the division, so
     * 125,400 ms gives 125, and negative positions are clamped to 0.
     */
    public int getPlaybackPosition() {
        return (exoPlayer == null) ? -1 :
            Math.min(Integer.MAX_VALUE, Math.max(0, (int) exoPlayer.getCurrentPosition() / 1000));
    }

    @Override public Player getPlayer() {
        return exoPlayer;
    }

    /**
     * Re-reads the preference on each call. Zoom crops the video to fill the view and pads the
     * subtitle view at top and bottom by a dimension resource, while fit uses no padding.
     */
    public void toggleZoom() {
        VideoPlayerPreferences preferences = new VideoPlayerPreferences(context);
        boolean isZoomEnabled = preferences.isZoomEnabled();
        int captionVerticalOffset =
            isZoomEnabled ? getResources().getDimensionPixelSize(R.dimen.bml_player_zoom_captioning_padding) : 0;

        simpleExoPlayerView.findViewById(R.id.exo_subtitles).setPadding(0, captionVerticalOffset,
            0, captionVerticalOffset);
        simpleExoPlayerView.setResizeMode(
            isZoomEnabled ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /**
     * State 1 turns captions on and any other value turns them off. The subtitle view is always
     * updated, but only live videos also tell the caption helper, which works through the track
     * selector.
     */
    public void setCaptionState(int state) {
        isCaptioningEnabled = state == 1;
        simpleExoPlayerView.getSubtitleView()
            .setVisibility(isCaptioningEnabled ? View.VISIBLE : View.GONE);

        if (!videoMetadata.isLive()) {
            return;
        }

        captionHelper.enableCaptions(isCaptioningEnabled);
    }

    /**
     * Shows the whole layer for state 1 and hides it without keeping layout space for any other
     * value.
     */
    @Override public void onStateChange(int state) {
        setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }
}
