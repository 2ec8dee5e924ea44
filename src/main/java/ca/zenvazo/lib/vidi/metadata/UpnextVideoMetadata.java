/*
 * Adapts a CapiContent record to the player's VideoMetadata interface for an up-next item. Getters
 * read from the wrapped content where it has data and guard nested objects against null. For data
 * the record does not carry, such as stream and license URIs, DRM keys and resume position, they
 * return fixed values (null, 0, false, an empty array, English). Parcelling writes the whole
 * CapiContent as one Serializable, and the private Parcel constructor reads it back, so the
 * wrapped object is the only state carried across.
 */
package ca.zenvazo.lib.vidi.metadata;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.lib.vidi.capi.contents.CapiContent;
import ca.zenvazo.lib.vidi.player.metadata.ContentRating;
import ca.zenvazo.lib.vidi.player.metadata.Rating;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpnextVideoMetadata implements VideoMetadata {
    private final CapiContent capiContent;

    public UpnextVideoMetadata(CapiContent capiContent) {
        this.capiContent = capiContent;
    }

    @Override
    public String getId() {
        return String.valueOf(capiContent.id);
    }

    @Override
    public boolean isLive() {
        // Only a type of exactly "stream" counts as live. The literal comes first, so a null type
        // gives false instead of throwing.
        return "stream".equals(capiContent.type);
    }

    @Override
    public boolean isLocked() {
        // The item is locked only when an authentication object exists and marks itself as
        // required; a missing object means unlocked.
        return capiContent.authentication != null && capiContent.authentication.is_required;
    }

    @Override
    public Uri getImageUri() {
        // Only the first image is used, and only if the list is non-empty and that entry has a
        // URL; otherwise the result is null.
        if (capiContent.images != null && capiContent.images.size() > 0 && capiContent.images.get(0).url != null) {
            return Uri.parse(capiContent.images.get(0).url);
        }
        return null;
    }

    @Override
    public String getTitle() {
        return capiContent.name;
    }

    @Override
    public long getDuration() {
        // This item carries no playback data, so duration and last position are fixed at 0 and the
        // stream, license and ad URIs are null.
        return 0;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public Uri getLicenseUri() {
        return null;
    }

    @Override
    public byte[] getKeySetId() {
        // Returns an empty array rather than null, so callers reading the length get 0.
        return new byte[0];
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public boolean isBlackoutAllowed() {
        return false;
    }

    @Override
    public String getBrandName() {
        return null;
    }

    @Override
    public String getShowName() {
        return capiContent.media == null ? null : capiContent.media.name;
    }

    @Override
    public int getSeason() {
        // The season falls back to 0 when the season object is missing.
        return capiContent.season == null ? 0 : capiContent.season.number;
    }

    @Override
    public int getEpisode() {
        return capiContent.episode;
    }

    @Override
    public String getEpisodeName() {
        // Returns the same value as getTitle, because the content name serves as both the title
        // and the episode name.
        return capiContent.name;
    }

    @Override
    public String getGenre() {
        return null;
    }

    @Override
    public String getDescription() {
        return capiContent.description;
    }

    @Override
    public String getMediaType() {
        return null;
    }

    @Override
    public Map<Rating.Type, Rating> getRatings() {
        // Builds one entry for each rating system that is present, and both entries share the same
        // list of warning codes. Example: agvotRating "14+", qfrRating null and warnings whose
        // Code values are "L", null and "V" give a map holding only AGVOT, with "14+" and codes
        // ["L", "V"].
        Map<Rating.Type, Rating> map = new HashMap<>();
        List<String> list = new ArrayList<>();
        if (capiContent.ratingsWarning != null) {
            for (CapiContent.RatingWarning warning : capiContent.ratingsWarning) {
                // Skips null warnings and warnings without a code, so the list holds only real
                // codes.
                if (warning != null && warning.Code != null) {
                    list.add(warning.Code);
                }
            }
        }
        if (capiContent.agvotRating != null) {
            map.put(Rating.Type.AGVOT, new ContentRating(capiContent.agvotRating, list));
        }
        if (capiContent.qfrRating != null) {
            map.put(Rating.Type.QFR, new ContentRating(capiContent.qfrRating, list));
        }
        return map;
    }

    @Override
    public Language getContentLanguage() {
        // Always reports English, whatever the content.
        return Language.EN;
    }

    @Override
    public Language getPlaybackLanguage() {
        return null;
    }

    @Override
    public String getBroadcastDate() {
        return capiContent.broadcastDate;
    }

    @Override
    public long getLastPosition() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole CapiContent is written as a single Serializable, so it must be serializable.
        // The private Parcel constructor reads it back in one matching step.
        dest.writeSerializable(capiContent);
    }

    public static final Parcelable.Creator<UpnextVideoMetadata> CREATOR = new Parcelable.Creator<UpnextVideoMetadata>() {
        @Override
        public UpnextVideoMetadata createFromParcel(Parcel source) {
            // Goes through the private constructor, which restores the wrapped content from the
            // parcel.
            return new UpnextVideoMetadata(source);
        }

        @Override
        public UpnextVideoMetadata[] newArray(int size) {
            return new UpnextVideoMetadata[size];
        }
    };

    private UpnextVideoMetadata(Parcel parcel) {
        // Reads the single value written by writeToParcel. The cast assumes the parcel came from
        // that method.
        capiContent = (CapiContent) parcel.readSerializable();
    }

    @Override
    public String getVttLang() {
        return null;
    }

    @Override
    public Uri getVttUri() {
        return null;
    }

    @Override
    public Uri getAdUri() {
        return null;
    }
}
