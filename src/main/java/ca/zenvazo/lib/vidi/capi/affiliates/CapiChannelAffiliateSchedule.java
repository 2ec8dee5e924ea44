/*
 * Holds one schedule entry for a channel affiliate as Gson decodes it: text fields, a blackout
 * flag, a duration, season and episode data, images, ratings and credit lists. The private
 * constructor gives every blank final a default, so any key missing from the JSON leaves its
 * default in place. toString renders the whole entry as text.
 */
package ca.zenvazo.lib.vidi.capi.affiliates;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;
import ca.zenvazo.lib.vidi.capi.common.CapiImage;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class CapiChannelAffiliateSchedule extends AbstractCapiItem {
    @SerializedName("Title") public final String title = null;
    @SerializedName("Desc") public final String description = null;
    @SerializedName("StartTime") public final String startTime = null;
    @SerializedName("EndTime") public final String endTime = null;
    /**
     * Blank finals like this one get their default in the constructor, and Gson then overwrites
     * any whose key appears in the JSON.
     */
    @SerializedName("IsBlackedOut") public final boolean isBlackedOut;
    @SerializedName("Images") public final CapiImage[] images;
    /**
     * A primitive, so an entry without Duration reads 0, not null.
     */
    @SerializedName("Duration") public final int duration;
    /**
     * Boxed so that a missing SeasonNo stays null and can be told apart from season 0.
     */
    @SerializedName("SeasonNo") public final Integer seasonNumber;
    @SerializedName("EpisodeNumber") public final String episodeNumber;
    @SerializedName("Qualifiers") public final String[] qualifiers;
    @SerializedName("Ratings") public final Rating[] ratings;
    @SerializedName("ReleaseYear") public final String releaseYear;
    @SerializedName("EntityType") public final String entityType;
    @SerializedName("SubType") public final String subType;
    @SerializedName("Genres") public final String[] genres;
    @SerializedName("LongDescription") public final String longDescription;
    @SerializedName("TopCast") public final String[] topCast;
    @SerializedName("Directors") public final String[] directors;

    /**
     * Private, so only Gson creates instances, and Java requires each blank final to be assigned
     * exactly once here.
     */
    private CapiChannelAffiliateSchedule() {
        // should never be initialized directly.  Instances are Gson deserialized.
        isBlackedOut = false;
        images = null;
        duration = 0;
        seasonNumber = null;
        episodeNumber = null;
        qualifiers = null;
        ratings = null;
        releaseYear = null;
        entityType = null;
        subType = null;
        genres = null;
        longDescription = null;
        topCast = null;
        directors = null;
    }

    /**
     * Arrays go through Arrays.toString, so a missing array prints null and a present one lists
     * its elements, such as [a, b]. The parent's text follows the closing brace.
     */
    @Override
    public String toString() {
        return "CapiChannelAffiliateSchedule{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", isBlackedOut=" + isBlackedOut +
                ", images=" + Arrays.toString(images) +
                ", duration=" + duration +
                ", seasonNumber=" + seasonNumber +
                ", episodeNumber='" + episodeNumber + '\'' +
                ", qualifiers=" + Arrays.toString(qualifiers) +
                ", ratings=" + Arrays.toString(ratings) +
                ", releaseYear='" + releaseYear + '\'' +
                ", entityType='" + entityType + '\'' +
                ", subType='" + subType + '\'' +
                ", genres=" + Arrays.toString(genres) +
                ", longDescription='" + longDescription + '\'' +
                ", topCast=" + Arrays.toString(topCast) +
                ", directors=" + Arrays.toString(directors) +
                '}' + super.toString();
    }

    /**
     * One rating pair from the Ratings array, decoded by Gson from the Code and Body keys.
     */
    public static class Rating {
        @SerializedName("Code") public String code;
        @SerializedName("Body") public String body;

        @Override
        public String toString() {
            return "Rating{" +
                    "code='" + code + '\'' +
                    ", body='" + body + '\'' +
                    '}';
        }
    }
}
