/*
 * Flattens a VideoMetadata into a Bundle of analytics fields and wraps that bundle, with ad
 * details from the IMA SDK, into an AnalyticsEvent. getImaAnalyticsEvent starts from
 * getVideoBundle and adds the series name, roll type, segment number and ad duration.
 */
package ca.zenvazo.lib.vidi.player.analytics;

import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.AuthValidator;
import ca.zenvazo.lib.vidi.player.utils.LanguageKt;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public class AnalyticsEventAdapter {
    public static Bundle getVideoBundle(VideoMetadata videoMetadata) {
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoMetadata.getId());
        bundle.putString("title", videoMetadata.getTitle());
        bundle.putString("description", videoMetadata.getDescription());
        bundle.putLong("duration", videoMetadata.getDuration());
        bundle.putString("genre", videoMetadata.getGenre());
        bundle.putString("brand_name", videoMetadata.getBrandName());
        bundle.putInt("episode_no", videoMetadata.getEpisode());
        bundle.putString("show_name", videoMetadata.getShowName());
        bundle.putInt("season_no", videoMetadata.getSeason());
        bundle.putString("episode_name", videoMetadata.getEpisodeName());
        bundle.putBoolean("is_live", videoMetadata.isLive());
        // True only when the video is locked and AuthValidator reports it authenticated; an
        // unlocked video gives false.
        bundle.putBoolean("application_auth_sign_in", videoMetadata.isLocked() && AuthValidator.isAuthenticated(videoMetadata));
        bundle.putString("media_type", videoMetadata.getMediaType());
        bundle.putString("broadcast_date", videoMetadata.getBroadcastDate());
        bundle.putString("playback_language", LanguageKt.toBrandConfigLanguage(videoMetadata.getPlaybackLanguage()));

        // Extras are merged last, so a key they share with a field above overrides that field.
        Bundle extraBundle = videoMetadata.getExtras();
        if (null != extraBundle) {
            bundle.putAll(extraBundle);
        }
        return bundle;
    }

    public static AnalyticsEvent getImaAnalyticsEvent(String imaAdEvent, VideoMetadata videoMetadata, Ad ad) {
        // A null ad gives duration 0 and pod index 0, which the switch below reports as a
        // pre-roll.
        double adDurationValue = null == ad ? 0 : ad.getDuration();
        AdPodInfo adPodInfo = null == ad ? null : ad.getAdPodInfo();
        int podIndexOfAd = null == adPodInfo ? 0 : adPodInfo.getPodIndex();
        Bundle videoBundle = AnalyticsEventAdapter.getVideoBundle(videoMetadata);
        videoBundle.putString("series_name", videoMetadata.getShowName());

        String adRollType;
        // IMA pod index 0 is a pre-roll and -1 a post-roll; any other index is a mid-roll.
        switch (podIndexOfAd) {
            case 0:
                adRollType = "pre_roll";
                break;
            case -1:
                adRollType = "post_roll";
                break;
            default:
                adRollType = "mid_roll";
        }

        videoBundle.putString("roll", adRollType);
        // Pod index plus one: a pre-roll gives 1, a mid-roll at index 2 gives 3, and a post-roll
        // gives 0.
        videoBundle.putInt("segmentsNumber", podIndexOfAd + 1);
        videoBundle.putDouble("ad_duration", adDurationValue);

        return new AnalyticsEvent(imaAdEvent, videoBundle);
    }
}
