/*
 * Fetches and plays the next piece of content. An analytics component watches heartbeats and, once
 * playback reaches the prompt time, asks the metadata provider for up-next content; the response
 * stores its id, hands the callback a Bundle with UpnextVideoMetadata, and attaches a player
 * control listener. Either the up-next button or the end of playback then submits an up-next
 * analytics event and starts the stored content from position zero through the Vidi instance.
 * release detaches both listeners.
 */
package ca.zenvazo.lib.vidi.plugin;

import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.manager.AnalyticsManagerProvider;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.Vidi;
import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.config.PlayRequest;
import ca.zenvazo.lib.vidi.metadata.UpnextVideoMetadata;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.control.PlayerControlLayer;
import ca.zenvazo.lib.vidi.player.controller.DefaultPlayerControlListener;
import ca.zenvazo.lib.vidi.player.metadata.PromptInfo;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.player.utils.LanguageKt;
import ca.zenvazo.lib.vidi.video.VideoMetadataProvider;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpNextVidiPlugin implements VidiPlugin {
    private VideoMetadataProvider provider;
    private Callback pluginCallback;
    private WeakReference<VideoPlayerFragment> videoPlayerfragment;
    private PromptInfo upNextPromptInfo;
    private Language contentLanguage;
    private AnalyticsComponent analyticsListener;
    private Vidi vidiRef;
    private PlayRequest playRequest;
    /**
     * -1 means no next content is known; playNextContent does nothing until a successful response
     * stores a real id.
     */
    private int upNextContentId = -1;
    private PlayerControlLayer.OnEventListener playerControlListener;
    private final static Log log = LogFactory.newInstance();

    public UpNextVidiPlugin(Vidi vidi,
                            PlayRequest request,
                            VideoPlayerFragment videoPlayerFragment,
                            VideoMetadataProvider videoMetadataProvider,
                            PromptInfo promptInfo,
                            Language language) {
        this.vidiRef = vidi;
        this.playRequest = request;
        this.videoPlayerfragment = new WeakReference<>(videoPlayerFragment);
        this.provider = videoMetadataProvider;
        this.upNextPromptInfo = promptInfo;
        analyticsListener = new CustomAnalyticsListener();
        playerControlListener = new PlayControlListener();
        this.contentLanguage = language;
    }

    @Override
    public void refresh(Bundle refreshData) {

    }

    @Override
    public void initialize() {
        AnalyticsManagerProvider.getInstance().addAnalyticsComponent(analyticsListener);
    }

    @Override
    public void release() {
        AnalyticsManagerProvider.getInstance().removeAnalyticsComponent(analyticsListener);

        // The fragment may already have been collected, in which case no controller listener is
        // removed.
        VideoPlayerFragment fragment = videoPlayerfragment.get();
        if (playerControlListener != null
                && fragment != null
                && fragment.getController() != null) {
            fragment.getController().removePlayerControlListener(playerControlListener);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.pluginCallback = callback;
    }

    // Plays the next content when the up next button is pressed or when the content ends
    private void playNextContent() {
        if (upNextContentId != -1 && vidiRef != null) {
            Bundle upNextBundle = new Bundle();
            upNextBundle.putInt("video_id", upNextContentId);
            AnalyticsEvent event = new AnalyticsEvent("video_player_up_next", upNextBundle);
            vidiRef.submitAnalyticsEvent(event);
            // The new request copies the current one, replacing only the content id and resetting
            // the last position to 0 so the next content starts from the beginning.
            vidiRef.playVideo(playRequest.buildUpon().setContentId(upNextContentId).setLastPlaybackPosition(0).build());
        }
    }

    private class RequestCallback extends AbstractNetworkRequestListener<CapiContent> {
        @Override
        public void onSuccess(Call<CapiContent> call, Response<CapiContent> response) {
            log.d("up next call onSuccess");
            if (response != null) {
                CapiContent capiContent = response.body();
                // A null body resets the id to -1, so the end of playback cannot start content
                // from an earlier answer.
                upNextContentId = capiContent == null ? -1 : capiContent.id;

                if (pluginCallback != null) {
                    // The callback receives null when the body was empty, otherwise a Bundle keyed
                    // by VideoMetadata's simple name.
                    Bundle data = null;
                    if (capiContent != null) {
                        data = new Bundle();
                        data.putParcelable(VideoMetadata.class.getSimpleName(), new UpnextVideoMetadata(capiContent));
                    }
                    pluginCallback.onResult(data, UpNextVidiPlugin.this);
                }
                VideoPlayerFragment fragment = videoPlayerfragment.get();
                if (playerControlListener != null
                        && fragment != null
                        && fragment.getController() != null) {
                    // Attached on every successful response whether or not the body held content;
                    // with no content a click reaches playNextContent, which then does nothing.
                    fragment.getController().addPlayerControlListener(playerControlListener);
                }
            }
        }

        @Override
        public void onFailure(Call<CapiContent> call, Response<CapiContent> response, Throwable throwable) {
            log.e("up next call onFailure");
            if (pluginCallback != null) {
                // send an empty result
                pluginCallback.onResult(null, UpNextVidiPlugin.this);
            }
        }
    }

    // Custom analytics event listener class
    private class CustomAnalyticsListener implements AnalyticsComponent {
        /**
         * Read from the prompt info on the first event and cached for the life of this listener.
         */
        int upNextStartTime = -1;
        boolean shouldFetchUpNextContent = true;

        // analytics component implementation
        @Override
        public synchronized void onEventPosted(AnalyticsEvent event) {
            Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }

            String id = bundle.getString("video_id");
            // Events without elapsed_time read -1, which is at most the prompt time and so re-arms
            // the fetch.
            long elapsedTime = bundle.getLong("elapsed_time", -1L);

            if (upNextStartTime == -1) {
                upNextStartTime = upNextPromptInfo.getPromptTime();
            }

            // With a prompt time of 120: a heartbeat at 119 re-arms without fetching, 120 fetches
            // and disarms, later beats do nothing, and a seek back to 50 re-arms so reaching 120
            // again fetches anew.
            if (elapsedTime <= upNextStartTime) {
                shouldFetchUpNextContent = true;
            }

            switch (event.getName()) {
                case "video_player_heartbeat":
                    if (provider != null && elapsedTime >= upNextStartTime && shouldFetchUpNextContent) {
                        log.d("upnext plugin. onHeartbeat");
                        // Each fetch gets its own RequestCallback, but responses write into the
                        // shared outer fields, so the latest response wins.
                        provider.getUpNextContent(id, LanguageKt.toBrandConfigLanguage(contentLanguage), new RequestCallback());
                        // fetch up next content only once until playback goes back before the prompt time
                        shouldFetchUpNextContent = false;
                    }
                    break;
                case "video_player_state_ended":
                    // The end of playback plays next content only if an id has already been
                    // fetched.
                    playNextContent();
                    break;
            }
        }

        @Override
        public List<String> getSupportedEvents() {
            return Arrays.asList("video_player_heartbeat",
                    "video_player_state_ended");
        }
    }

    private class PlayControlListener extends DefaultPlayerControlListener {
        @Override
        public void onUpnextClick() {
            playNextContent();
        }
    }
}
