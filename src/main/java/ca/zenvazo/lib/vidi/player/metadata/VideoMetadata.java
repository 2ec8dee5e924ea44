package ca.zenvazo.lib.vidi.player.metadata;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ca.zenvazo.lib.vidi.player.utils.Language;

import java.util.Map;

/**
 * The VideoMetadata interface is used for playing videos in the video player.
 */
public interface VideoMetadata extends Parcelable {
    /**
     * Unique identifier of video.
     *
     * @return the video ID
     */
    @Nullable String getId();

    /**
     * Live streams skip VOD-only fields such as captions and last position.
     */
    boolean isLive();

    boolean isLocked();

    @Nullable String getBrandName();

    @Nullable String getGenre();

    /**
     * Media type of video.
     *
     * @return media type
     */
    @Nullable String getMediaType();

    /**
     * The image URI, used for non-live (VOD) previews.
     *
     * @return the image URI
     */
    @Nullable Uri getImageUri();

    /**
     * The title of the video.
     *
     * @return the title
     */
    @Nullable String getTitle();

    /**
     * The show name, used for non-live (VOD) playback.
     *
     * @return the show name
     */
    @Nullable String getShowName();

    /**
     * The season number, used for non-live (VOD) playback.
     *
     * @return the season number
     */
    int getSeason();

    /**
     * The episode number, used for non-live (VOD) playback.
     *
     * @return the episode number
     */
    int getEpisode();

    /**
     * Units are not fixed by this interface; check the implementation before doing arithmetic with
     * it.
     */
    long getDuration();

    /**
     * Name of a show episode.
     *
     * @return Will return an empty string if there is not an available episode name
     */
    @NonNull String getEpisodeName();

    /**
     * The description of the video.
     *
     * @return the description
     */
    @Nullable String getDescription();

    /**
     * The video URI, which is either live or VOD based on the live param.
     *
     * @return the video URI
     */
    @Nullable Uri getUri();

    /**
     * The ads URI, if available.
     *
     * @return the ads URI
     */
    @Nullable Uri getAdUri();

    /**
     * The license URI, if available.
     *
     * @return the license URI
     */
    @Nullable Uri getLicenseUri();

    /**
     * The key set ID is a DRM session license.
     *
     * @return the keySetId for the DRM session license
     */
    @Nullable byte[] getKeySetId();

    /**
     * Caption URI. Available only for VOD videos.
     *
     * @return the captions URI
     */
    @Nullable Uri getVttUri();

    /**
     * Captioning language, used for VOD only.
     *
     * @return the language
     */
    @Nullable String getVttLang();

    /**
     * The last position, used for VOD only.
     *
     * @return the last position
     */
    long getLastPosition();

    /**
     * Flag to determine if the player should skip blackout validation for local blackouts or not.
     *
     * @return Whether the player should skip local blackouts or not
     */
    boolean isBlackoutAllowed();

    /**
     * @return the rating for the current video. Should be <code>null</code> if the video is not rated
     */
    @Nullable Map<Rating.Type, Rating> getRatings();

    /**
     * Returns the broadcast date, only valid for live content.
     * @return the broadcast date for live content
     */
    @Nullable String getBroadcastDate();

    /**
     * Redeclared from Parcelable, so implementations still have to provide it.
     */
    @Override
    int describeContents();

    /**
     * Dump metadata into a Bundle.
     *
     * @return metadata in a Bundle
     */
    @NonNull Bundle getExtras();

    /**
     * Language for the content, used to pick localized UI strings; null leaves that choice to the
     * helpers that receive it.
     */
    @Nullable Language getContentLanguage();

    /**
     * Language chosen for playback, which may differ from the content language.
     */
    @Nullable Language getPlaybackLanguage();
}
