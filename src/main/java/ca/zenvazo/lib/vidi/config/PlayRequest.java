/*
 * Carries everything needed to start playback of one content item: the host activity, content id,
 * resume position, callback, player container, languages, channel and audio capture policy.
 * Builder collects the values with chained setters, and build passes the builder to this class's
 * constructor, which copies each field. buildUpon goes the other way, seeding a new Builder from
 * an existing request so that a caller can change a few values and build a new request.
 */
package ca.zenvazo.lib.vidi.config;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import ca.zenvazo.lib.vidi.player.utils.Language;
import ca.zenvazo.lib.vidi.video.PlayVideoCallback;

import java.io.Serializable;

/**
 * Encapsulates all asset requirements for VIDI library to start playing media asset
 */
public class PlayRequest implements Serializable {

  public final Activity activity;
  public final int contentId;
  public final int lastPlaybackPosition;
  public final PlayVideoCallback callback;
  /**
   * This is the only field that is not final, so the container can be replaced after the request
   * is built.
   */
  public ViewGroup videoPlayerContainer;
  public final Language contentLanguage;
  public final Language playbackLanguage;
  public final int channelID;
  public final int audioCapturePolicy;

  /**
   * The values are copied as they are, with no validation, so unset fields stay at the Builder
   * defaults: contentId 0, lastPlaybackPosition 0, channelID -1, and null for each object.
   */
  public PlayRequest(Builder builder) {
    activity = builder.activity;
    contentId = builder.contentId;
    lastPlaybackPosition = builder.lastPlaybackPosition;
    callback = builder.callback;
    videoPlayerContainer = builder.videoPlayerContainer;
    contentLanguage = builder.contentLanguage;
    playbackLanguage = builder.playbackLanguage;
    channelID = builder.channelID;
    audioCapturePolicy = builder.audioCapturePolicy;
  }

  public Builder buildUpon() {
    Builder builder = new Builder()
        .setActivity(activity)
        .setCallback(callback)
        .setContentId(contentId)
        .setLastPlaybackPosition(lastPlaybackPosition)
        .setVideoPlayerContainer(videoPlayerContainer)
        .setContentLanguage(contentLanguage)
        .setPlaybackLanguage(playbackLanguage)
        .setChannelID(channelID);

    // The policy is copied only on API level 29 or higher. Below that, the new Builder keeps its
    // own value, which is 0 because its constructor also sets 3 only on 29 or higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      builder.setAllowedAudioCapturePolicy(audioCapturePolicy);
    }
    return builder;
  }

  public static class Builder {
    private Activity activity;
    int contentId;
    int lastPlaybackPosition = 0;
    PlayVideoCallback callback;
    ViewGroup videoPlayerContainer;
    Language contentLanguage;
    Language playbackLanguage;
    /**
     * -1 is the value kept when setChannelID is never called.
     */
    int channelID = -1;
    int audioCapturePolicy;

    /**
     * On API levels below 29, audioCapturePolicy stays at the int default of 0.
     */
    public Builder() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // default audio capture policy value
        audioCapturePolicy = 3;
      }
    }

    public Builder setActivity(Activity activity) {
      this.activity = activity;
      return this;
    }

    public Builder setContentId(int contentId) {
      this.contentId = contentId;
      return this;
    }

    public Builder setLastPlaybackPosition(int lastPlaybackPosition) {
      this.lastPlaybackPosition = lastPlaybackPosition;
      return this;
    }

    public Builder setCallback(PlayVideoCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setVideoPlayerContainer(ViewGroup videoPlayerContainer) {
      this.videoPlayerContainer = videoPlayerContainer;
      return this;
    }


    /**
     * This sets contentLanguage exactly as setContentLanguage does and leaves playbackLanguage
     * unchanged.
     */
    @Deprecated
    public Builder setLanguage(Language language) {
      this.contentLanguage = language;
      return this;
    }

    public Builder setContentLanguage(Language contentLanguage) {
      this.contentLanguage = contentLanguage;
      return this;
    }

    public Builder setPlaybackLanguage(Language playbackLanguage) {
      this.playbackLanguage = playbackLanguage;
      return this;
    }

    public Builder setChannelID(int channelID) {
      this.channelID = channelID;
      return this;
    }

    /**
     * No API level check is made here, so a caller can store any policy value on any version.
     */
    public Builder setAllowedAudioCapturePolicy(int policy) {
      this.audioCapturePolicy = policy;
      return this;
    }

    /**
     * Each call creates a new PlayRequest from the builder's current values, so one builder can
     * produce several requests.
     */
    public PlayRequest build() {
      return new PlayRequest(this);
    }
  }

}
