/*
 * Turns player analytics events into bookmark posts. initialize adds an inner analytics component
 * to the shared manager and release removes it; the component tracks whether playback is active
 * and posts on play start, on end or destroy after a play, and on heartbeats that land on the
 * bookmarking interval. Each post first offers the position to the local data source, and only
 * when it declines sends a bookmark plus a request for a fresh interval to the reco API. Bookmark
 * failures reach the callback as a Bundle carrying the HTTP code.
 */
package ca.zenvazo.lib.vidi.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.utils.ExoPlayerDataSource;
import ca.zenvazo.lib.vidi.reco.BookmarkHelperKt;
import ca.zenvazo.lib.vidi.reco.api.RecoApi;
import ca.zenvazo.lib.vidi.reco.model.DynamicBookmark;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * RecoVidiPlugin posts bookmarks to the reco api when video player AnalyticsEvents are submitted.
 */
public class RecoVidiPlugin implements VidiPlugin {
    private Callback pluginListener;
    private RecoAnalyticsComponent analyticsListener;
    private String destination;
    /**
     * Compared against elapsed_time in onEventPosted and replaced by the server value only when
     * one between 30 and 300 inclusive arrives.
     */
    private int bookmarkingInterval;
    private ExoPlayerDataSource dataSource;

    private Log log = LogFactory.newInstance();

    /**
     * Constructor for RecoVidiPlugin
     *
     * @param authToken Initial JWT Token. This can be replaced through refresh.
     * @param baseUrl   Base url of complete Reco Api path, excluding any destination.
     * @param platform  Platform
     */
    public RecoVidiPlugin(String authToken, String baseUrl, String platform, String destination, ExoPlayerDataSource dataSource) {
        // Built in the constructor, so the token and API client already exist before initialize
        // registers the component.
        this.analyticsListener = new RecoAnalyticsComponent(authToken, baseUrl, platform);
        this.destination = destination;
        this.dataSource = dataSource;
        // default bookmarking interval is 30 seconds
        this.bookmarkingInterval = 30;
    }


    @Override
    public void initialize() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + RecoVidiPlugin.class.getSimpleName() + " initialized");
        AnalyticsManagerProvider.getInstance().addAnalyticsComponent(this.analyticsListener);
    }

    @Override
    public void refresh(Bundle refreshData) {
        log.d(VidiPlugin.class.getSimpleName() + " : " + RecoVidiPlugin.class.getSimpleName() + " refreshed");
        if (refreshData == null) {
            return;
        }
        // A missing "jwt" key yields null, which updateAuthToken ignores, so the current token is
        // kept.
        this.analyticsListener.updateAuthToken(refreshData.getString("jwt"));
    }

    @Override
    public void release() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + RecoVidiPlugin.class.getSimpleName() + " released");
        AnalyticsManagerProvider.getInstance().removeAnalyticsComponent(this.analyticsListener);
    }

    @Override
    public void setCallback(Callback callback) {
        this.pluginListener = callback;
    }

    // private inner class for RecoAnalyticsComponent
    private class RecoAnalyticsComponent implements AnalyticsComponent {
        private RecoApi recoApi;
        private String authToken;
        /**
         * Set on play start and cleared after the end or destroy bookmark, so end and destroy post
         * at most once per play: if destroyed follows ended, only ended posts.
         */
        private boolean isVideoPlaying;
        private Log log = LogFactory.newInstance();

        RecoAnalyticsComponent(String authToken, String baseUrl, String platform) {
            updateAuthToken(authToken);
            if (!TextUtils.isEmpty(baseUrl)) {
                // With an empty base url recoApi stays null and postEvent makes no API calls,
                // though the data source is still offered the position.
                this.recoApi = new RecoApi(Uri.parse(baseUrl), platform);
            }
        }

        void updateAuthToken(String authToken) {
            if (authToken != null) {
                this.authToken = authToken;
            }
        }

        @Override
        public void onEventPosted(AnalyticsEvent event) {
            Bundle data = event.getBundle();
            if (data == null) {
                // no data, event is unactionable
                return;
            }
            // -1 marks an event without elapsed_time; such heartbeats are never bookmarked.
            long elapsedTime = data.getLong("elapsed_time", -1L);

            switch (event.getName()) {
                case "video_player_state_playing":
                    isVideoPlaying = true;
                    postEvent(data);
                    break;
                case "video_player_state_ended":
                case "video_player_destroyed":
                    if (isVideoPlaying) {
                        postEvent(data);
                        isVideoPlaying = false;
                    }
                    break;
                case "video_player_heartbeat":
                    // With the default interval of 30, heartbeats at elapsed 30, 60 and 90 post
                    // while 45 does not; since the interval is never below 30, the at-least-10
                    // check only excludes elapsed 0.
                    if (isVideoPlaying
                            && elapsedTime != -1L
                            && elapsedTime >= 10L
                            && elapsedTime % bookmarkingInterval == 0) {
                        postEvent(data);
                    }
                    break;
                default:
                    // ignore other events
            }
        }

        @Override
        public List<String> getSupportedEvents() {
            return Arrays.asList(
                    "video_player_heartbeat",
                    "video_player_state_playing",
                    "video_player_state_ended",
                    "video_player_destroyed");
        }

        private void postEvent(Bundle bundle) {
            // A missing video_id gives -1, while a non-numeric one makes parseInt throw
            // NumberFormatException.
            int contentId = Integer.parseInt(bundle.getString("video_id", "-1"));
            int playbackPosition = (int) bundle.getLong("elapsed_time", 0);
            // When the data source accepts the position by returning true, the event is handled
            // locally and no API call is made.
            if (dataSource != null && dataSource.setPlaybackPosition(contentId, playbackPosition)) {
                return;
            }

            // Copied so that adding destination does not alter the event's own bundle.
            Bundle bookmarkBundle = new Bundle(bundle);
            // place destination into the bundle
            bookmarkBundle.putString("destination", RecoVidiPlugin.this.destination);

            // handler for addToWatchlist calls
            AbstractNetworkRequestListener bookmarkListener = new AbstractNetworkRequestListener<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    log.d("bookmark onSuccess");
                }

                @Override
                public void onFailure(Call<ResponseBody> call,
                                      Response<ResponseBody> response, Throwable throwable) {
                    if (pluginListener != null) {
                        Bundle result = new Bundle();
                        // -1 stands for a failure that came with no HTTP response, such as a
                        // network error.
                        int responseCode = response != null ? response.code() : -1;
                        result.putInt("video_player_error", responseCode);
                        pluginListener.onResult(result, RecoVidiPlugin.this);
                    }
                }
            };

            // handler for obtaining refreshed dynamic interval
            AbstractNetworkRequestListener intervalListener = new AbstractNetworkRequestListener<DynamicBookmark>() {
                @Override
                public void onSuccess(Call<DynamicBookmark> call, Response<DynamicBookmark> response) {
                    DynamicBookmark result = response.body();
                    // Out-of-range values such as 10 or 600 are ignored and the previous interval
                    // is kept.
                    if (result != null && result.getInterval() >= 30 && result.getInterval() <= 300) {
                        bookmarkingInterval = result.getInterval();
                    }
                }

                @Override
                public void onFailure(Call<DynamicBookmark> call,
                                      Response<DynamicBookmark> response, Throwable throwable) {

                }
            };

            if (recoApi != null) {
                recoApi.addToWatchlist(authToken, BookmarkHelperKt.toBookmark(bookmarkBundle), bookmarkListener);
                // The interval is refetched after every bookmark post, so a new value applies from
                // the next heartbeat on.
                recoApi.getBookmarkInterval(intervalListener);
            }
        }
    }
}
