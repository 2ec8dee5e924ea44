/*
 * Wraps another VideoMetadata together with a saved-state Bundle so that playback can resume from
 * a saved position after the screen is recreated. Every getter passes straight through to the
 * wrapped metadata except getLastPosition, which uses the bundle's "play_location" long when that
 * key is present. The pair is parceled as the wrapped metadata followed by the bundle. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package ca.zenvazo.lib.vidi.player.metadata;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.lib.vidi.player.utils.Language;

import java.util.Map;

public class SavedInstanceMetadata implements VideoMetadata {
    /**
     * Source of every value except the resume position. The getters dereference it without a null
     * check, so it must be non-null.
     */
    private VideoMetadata metadata;
    /**
     * Holds the saved state; getLastPosition checks it for null before reading it.
     */
    private Bundle bundle;

    @Override
    public String getId() {
        return metadata.getId();
    }

    @Override
    public boolean isLive() {
        return metadata.isLive();
    }

    @Override
    public boolean isLocked() {
        return metadata.isLocked();
    }

    @Override
    public String getBrandName() {
        return metadata.getBrandName();
    }

    @Override
    public String getGenre() {
        return metadata.getGenre();
    }

    @Override
    public String getMediaType() {
        return metadata.getMediaType();
    }

    @Override
    public Uri getImageUri() {
        return metadata.getImageUri();
    }

    @Override
    public String getTitle() {
        return metadata.getTitle();
    }

    @Override
    public String getShowName() {
        return metadata.getShowName();
    }

    @Override
    public int getSeason() {
        return metadata.getSeason();
    }

    @Override
    public int getEpisode() {
        return metadata.getEpisode();
    }

    @Override
    public long getDuration() {
        return metadata.getDuration();
    }

    @Override
    public String getEpisodeName() {
        return metadata.getEpisodeName();
    }

    @Override
    public String getDescription() {
        return metadata.getDescription();
    }

    @Override
    public Uri getUri() {
        return metadata.getUri();
    }

    @Override
    public Uri getAdUri() {
        return metadata.getAdUri();
    }

    @Override
    public Uri getLicenseUri() {
        return metadata.getLicenseUri();
    }

    @Override
    public byte[] getKeySetId() {
        return metadata.getKeySetId();
    }

    @Override
    public Uri getVttUri() {
        return metadata.getVttUri();
    }

    @Override
    public String getVttLang() {
        return metadata.getVttLang();
    }

    @Override
    public long getLastPosition() {
        // Starts from the wrapped value so that a missing key falls back to it. For example, a
        // wrapped value of 1000 with play_location 45000 returns 45000, and without the key it
        // returns 1000.
        long playPosition = metadata.getLastPosition();

        if (null != bundle && bundle.containsKey("play_location")) {
            playPosition = bundle.getLong("play_location");
        }

        return playPosition;
    }

    @Override
    public boolean isBlackoutAllowed() {
        return metadata.isBlackoutAllowed();
    }

    @Override
    public Map<Rating.Type, Rating> getRatings() {
        return metadata.getRatings();
    }

    @Override
    public String getBroadcastDate() {
        return metadata.getBroadcastDate();
    }

    @Override
    public Bundle getExtras() {
        // Extras come only from the wrapped metadata, so the saved play_location does not appear
        // in them.
        return metadata.getExtras();
    }

    public SavedInstanceMetadata(VideoMetadata metadata, Bundle bundle) {
        this.metadata = metadata;
        // Copies the caller's bundle, so later changes to the caller's bundle do not alter the
        // saved position.
        this.bundle = new Bundle(bundle);
    }

    @Override
    public Language getContentLanguage() {
        return metadata.getContentLanguage();
    }

    @Override
    public Language getPlaybackLanguage() {
        return metadata.getPlaybackLanguage();
    }

    private SavedInstanceMetadata(Parcel source) {
        // Reads must follow the order used by writeToParcel, metadata first and then the bundle;
        // swapping either side misreads the parcel.
        metadata = source.readParcelable(VideoMetadata.class.getClassLoader());
        bundle = source.readBundle(getClass().getClassLoader());
    }

    //region Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the layout that the Parcel constructor reads back.
        dest.writeParcelable(metadata, flags);
        dest.writeBundle(bundle);
    }

    /**
     * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<SavedInstanceMetadata> CREATOR =
        new Parcelable.Creator<SavedInstanceMetadata>() {
            @Override
            public SavedInstanceMetadata createFromParcel(Parcel source) {
                return new SavedInstanceMetadata(source);
            }

            @Override
            public SavedInstanceMetadata[] newArray(int size) {
                return new SavedInstanceMetadata[size];
            }
        };

    //endregion
}
