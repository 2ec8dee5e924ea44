/*
 * Episode, clip or stream item that extends AxisItem. After the base fields are parsed, the
 * constructor adds the parent media summary, season, episode number, rating codes, content
 * packages, authentication, and a broadcast date-time merged from separate date and time fields.
 * The primary network is resolved on demand through the ContentManager singleton: live streams go
 * through the channel affiliate, and other items go through the parent media, which must already
 * be loaded. Display helpers turn these fields into season/episode labels, air dates and metadata
 * lines. A nested comparator orders items by season and episode, newest first.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.constants.AxisItemConstants;
import ca.zenvazo.mobile.tvecore.exceptions.ContentNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ShowContentEpisodesRequestor;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getInt;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getJSONArray;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getJSONObject;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getLong;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.getString;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readAuthentication;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readContentPackages;
import static ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser.readSeason;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;

public class Content extends AxisItem {

    private static final String TAG = LogUtils.makeLogTag(Content.class);
    private MediaFromContent media;
    private Season season;
    private int episode;
    private String agvotCode;
    private String qfrCode;
    private GregorianCalendar broadcastDateTime;
    private List<ContentPackage> contentPackages;
    private Authentication authentication;

    public Content() {
    }

    public Content(JSONObject jsonObject) throws ModelNotParsableException {
        super(jsonObject);
        try {
            media = new MediaFromContent(getJSONObject(jsonObject, "Media"));
            season = readSeason(getJSONObject(jsonObject, "Season"));
            episode = getInt(jsonObject, "Episode");
            agvotCode = getString(jsonObject, "AgvotCode");
            qfrCode = getString(jsonObject, "QfrCode");
            contentPackages = readContentPackages(getJSONArray(jsonObject, "ContentPackages"));
            authentication = readAuthentication(getJSONObject(jsonObject, "Authentication"));
            broadcastDateTime = Converters.parseBroadcastDate(getString(jsonObject, "BroadcastDate"));
            GregorianCalendar broadcastTime = Converters.parseBroadcastTime(getString(jsonObject, "BroadcastTime"));

            // The date keeps its own year, month and day and takes the hour, minute and second
            // from the parsed time, so a time of 20:30:00 moves the date to 20:30:00 on that day.
            // If either part failed to parse, the date is kept as parsed and may be null.
            if (broadcastDateTime != null && broadcastTime != null) {
                broadcastDateTime.set(GregorianCalendar.HOUR_OF_DAY, broadcastTime.get(GregorianCalendar.HOUR_OF_DAY));
                broadcastDateTime.set(GregorianCalendar.MINUTE, broadcastTime.get(GregorianCalendar.MINUTE));
                broadcastDateTime.set(GregorianCalendar.SECOND, broadcastTime.get(GregorianCalendar.SECOND));
            }

        } catch (JSONException e) {
            throw new ContentNotParsableException(e);
        }
    }

    /**
     * Live streams look up their channel affiliate by content id, then the network by that
     * affiliate's channel name. Any exception on that path, including a missing affiliate, is
     * logged, and the code falls through to the media route. On the media route the parent media
     * is fetched by id from ContentManager, and the aggregate network is returned if that media is
     * not loaded.
     */
    @Override
    public Network getPrimaryNetwork() {
        if (isLiveStream()) {
            try {
                String channelName = ContentManager.getInstance().getChannelAffiliateFromContentId(this.getId())
                        .getChannelName();

                return ContentManager.getInstance().getNetworkByChannelAffiliateChannelName(channelName);
            } catch (Exception e) {
                LOGW(TAG, "Failed to get primary network for Live Stream; defaulting to medias primary network.");
            }
        }
        Media media = ContentManager.getInstance().getMedia(this.getMediaFromContent().getId());

        if (media == null) {
            LOGW(TAG, "Parent media is not loaded before attempting to get primary network; Parent media should be " +
                    "loaded when a content object is loaded!");

            return ContentManager.getInstance().getAggregateNetwork();
        }

        return media.getPrimaryNetwork();
    }

    public MediaFromContent getMediaFromContent() {
        return media;
    }

    public Season getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public GregorianCalendar getBroadcastDateTime() {
        return broadcastDateTime;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * Returns the first package only when the list exists, is non-empty and its first element is
     * non-null; otherwise returns null.
     */
    public ContentPackage getFirstContentPackage() {
        return (contentPackages != null && !contentPackages.isEmpty() && contentPackages.get(0) != null)
                ? contentPackages.get(0) : null;
    }

    /**
     * Builds labels such as "S2 EP5" for season 2, episode 5; returns an empty string unless both
     * the season number and the episode are positive.
     */
    public String getSeasonEpisodeString() {
        if (season != null && season.getNumber() > 0 && episode > 0) {
            return "S" + String.valueOf(season.getNumber()) + " EP" + episode;

        } else {
            return "";
        }
    }

    public String getAirdate() {
        if (broadcastDateTime != null) {
            return Converters.getShowListDateString(broadcastDateTime);
        } else {
            return null;
        }
    }

    /**
     * The duration comes only from the first content package; with no packages the result is 0.
     */
    public Float getRuntimeInSeconds() {
        if (contentPackages != null && contentPackages.size() > 0) {
            return contentPackages.get(0).getDuration();
        }

        return 0f;
    }

    /**
     * A live stream is identified solely by its type string equalling the Linear STREAM constant.
     */
    public boolean isLiveStream() {
        if (type != null) {
            if (type.equals(AxisItemConstants.Linear.STREAM.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the season/episode label and the air date with " | ", giving for example "S2 EP5 | "
     * followed by the air date. Without a label it returns the air date alone, which is null when
     * no broadcast date was parsed.
     */
    public String getMetadata() {
        String metadata;

        if (getSeasonEpisodeString() != null && !getSeasonEpisodeString().equals("")) {
            if (getAirdate() != null && !getAirdate().equals("")) {
                metadata = getSeasonEpisodeString() + " | " + getAirdate();

            } else {
                metadata = getSeasonEpisodeString();
            }
        } else {
            metadata = getAirdate();
        }

        return metadata;
    }

    /**
     * Decides from the parent media's type: series media is episodic, while linear, movie and
     * campaign media are not. Special media is episodic unless the content's own type is the
     * Special STREAM or FEATURE value. A missing media summary or an unknown media type gives
     * false.
     */
    public boolean isEpisodic() {
        String contentType = this.getType();
        String mediaFromContentType = this.getMediaFromContent() != null ?
                this.getMediaFromContent().getType() : null;

        if (mediaFromContentType != null) {
            if (mediaFromContentType.equals(AxisItemConstants.Series.SERIES.toString())) {
                return true;
            } else if (mediaFromContentType.equals(AxisItemConstants.Linear.LINEAR.toString())) {
                return false;
            } else if (mediaFromContentType.equals(AxisItemConstants.Special.SPECIAL.toString())) {
                //if it is a special types
                if (contentType.equals(AxisItemConstants.Special.STREAM.toString()) ||
                        contentType.equals(AxisItemConstants.Special.FEATURE.toString())) {
                    return false;
                } else {
                    return true;
                }
            } else if (mediaFromContentType.equals(AxisItemConstants.Movie.MOVIE.toString())) {
                return false;
            } else if (mediaFromContentType.equals(AxisItemConstants.Campaign.CAMPAIGN.toString())) {
                return false;
            }

        }

        return false;
    }

    /**
     * A clip is content whose type equals one of the filter values used by the show page's clips
     * tab.
     */
    public boolean isClip() {
        String type = this.getType();
        for (String clipType : ShowContentEpisodesRequestor.CLIPS_TAB_FILTER) {
            if (type.equals(clipType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the year of the broadcast date as a string, or null when no broadcast date was
     * parsed.
     */
    public String getPublishedYear() {
        if (broadcastDateTime != null) {
            return Integer.toString(broadcastDateTime.get(GregorianCalendar.YEAR));
        } else {
            return null;
        }
    }

    public static class Comparators {
        /**
         * Orders by season number descending, then by episode descending within a season. Null
         * items and items without a season sort after the others, and two season-less items
         * compare by episode ascending. Comparing S2E1 with S1E9 gives 1 - 2 = -1, so S2E1 comes
         * first.
         */
        public static class SortBySeasonEpisode implements Comparator<Content> {
            @Override
            public int compare(Content leftHandSide, Content rightHandSide) {
                if (leftHandSide == null && rightHandSide != null)
                    return 1;
                if (leftHandSide != null && rightHandSide == null)
                    return -1;
                if (leftHandSide == null && rightHandSide == null)
                    return 0;

                if (leftHandSide.getSeason() == null && rightHandSide.getSeason() != null)
                    return 1;
                if (leftHandSide.getSeason() != null && rightHandSide.getSeason() == null)
                    return -1;
                if (leftHandSide.getSeason() == null && rightHandSide.getSeason() == null)
                    return leftHandSide.getEpisode() - rightHandSide.getEpisode();

                if (leftHandSide.getSeason().getNumber() != rightHandSide.getSeason().getNumber()) {
                    //descending order
                    return rightHandSide.getSeason().getNumber() - leftHandSide.getSeason().getNumber();
                } else {
                    return rightHandSide.getEpisode() - leftHandSide.getEpisode();
                }
            }
        }
    }

    /**
     * Summary of the parent media embedded in a content JSON object, with fields defaulting to 0
     * and empty strings. A NullPointerException during the reads is only logged. Fields assigned
     * before it keep their parsed values, and the rest keep their defaults.
     */
    public class MediaFromContent implements Serializable {
        private long id = 0;
        private String name = "";
        private String type = "";
        private String infoUrl = "";

        public MediaFromContent(JSONObject jsonObject) throws ContentNotParsableException {
            try {
                this.id = getLong(jsonObject, "Id");
                this.name = getString(jsonObject, "Name");
                this.type = getString(jsonObject, "Type");
                this.infoUrl = getString(jsonObject, "InfoUrl");
            } catch (JSONException e) {
                throw new ContentNotParsableException(e);
            } catch (NullPointerException e) {
                LOGE(TAG, "Failed to generate MediaFromContent object: " + e.getMessage());
            }
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }
    }
}
