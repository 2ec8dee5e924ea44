/*
 * Builds the player's overlay views for one video. Each method makes a new view from the stored
 * context and gives it the video metadata, and the control and loading views also get the stored
 * style. Views are returned as their layer interfaces, and the protected fields let a subclass
 * override a method while reusing the same context and style.
 */
package ca.zenvazo.lib.vidi.player;

import android.content.Context;

import ca.zenvazo.lib.vidi.player.control.NewPlayerControlLayerView;
import ca.zenvazo.lib.vidi.player.control.PlayerControlLayer;
import ca.zenvazo.lib.vidi.player.control.PlayerControlLayerView;
import ca.zenvazo.lib.vidi.player.loading.PlayerLoadingLayer;
import ca.zenvazo.lib.vidi.player.loading.PlayerLoadingLayerView;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.replay.PlayerReplayLayer;
import ca.zenvazo.lib.vidi.player.replay.PlayerReplayLayerView;
import ca.zenvazo.lib.vidi.player.style.VideoPlayerStyle;

/**
 * Factory that prepares all the initial layers of video player (loading, control, replay, ...)
 */
public class VideoPlayerLayerFactory {
    protected final Context context;
    protected final VideoPlayerStyle videoPlayerStyle;

    public VideoPlayerLayerFactory(Context context, VideoPlayerStyle videoPlayerStyle) {
        this.context = context;
        this.videoPlayerStyle = videoPlayerStyle;
    }

    public PlayerControlLayer newPlayerControlLayer(VideoMetadata videoMetadata) {
        // The control layer is set up with a single initiate call that takes both the metadata and
        // the style.
        PlayerControlLayerView newPlayerControlLayerView = new NewPlayerControlLayerView(context);
        newPlayerControlLayerView.initiate(videoMetadata, videoPlayerStyle);

        return newPlayerControlLayerView;
    }

    public PlayerLoadingLayer newPlayerLoadingLayer(VideoMetadata videoMetadata) {
        PlayerLoadingLayerView playerLoadingLayerView = new PlayerLoadingLayerView(context);
        // The loading view gets its style and its metadata through separate setters.
        playerLoadingLayerView.setStyle(videoPlayerStyle);
        playerLoadingLayerView.setVideoMetadata(videoMetadata);

        return playerLoadingLayerView;
    }

    public PlayerReplayLayer newPlayerReplayLayer(VideoMetadata videoMetadata) {
        // The replay view gets only the metadata; no style is passed to it.
        PlayerReplayLayerView playerReplayLayerView = new PlayerReplayLayerView(context);
        playerReplayLayerView.setVideoMetadata(videoMetadata);

        return playerReplayLayerView;
    }
}
