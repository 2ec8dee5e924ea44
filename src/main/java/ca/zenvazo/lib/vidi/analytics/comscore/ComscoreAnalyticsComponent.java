package ca.zenvazo.lib.vidi.analytics.comscore;

import android.content.Context;
import android.os.Bundle;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.vidi.analytics.comscore.model.ComscoreData;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plugin that reports Analytics to Comscore analytics framework
 */
public class ComscoreAnalyticsComponent implements AnalyticsComponent {

    /**
     * Total segments for this content
     */
    private int totalSegments = 1;
    /**
     * Current played segment for this content
     */
    private int currentSegment = 1;
    /**
     * Comscore instance
     */
    private StreamingAnalytics streamSense;
    /**
     * Labels of the asset of the current playback session
     */
    private final Map<String, String> assetLabels = new HashMap<>();
    /**
     * Context to use when initializing for start method
     */
    private Context context;
    /**
     * Settings related to comscore
     */
    private ComscoreData config;

    /**
     * Constants
     */
    private final int MILLIS_IN_SEC = 1000;
    private final int SHORT_FORM_CONTENT_DURATION_SECONDS = 600;
    private final String UNKNOWN_FIELD = "*null";

    /**
     * @param context to use when initializing for start method
     * @param config  related to comscore
     */
    public ComscoreAnalyticsComponent(final Context context, final ComscoreData config) {
        this.context = context;
        this.config = config;

        // Comscore is configured and started as soon as the component is built, so a component
        // only exists for data that has a key and a publisher id.
        initializeComscore();
    }

    @Override
    public void onEventPosted(final AnalyticsEvent event) {
        // Content play starts from the bundle's elapsed time as the position; the other notify
        // methods take no position.
        switch (event.getName()) {
            case "video_player_created":
            case "video_player_replay":
                // The segment count has to be stored before the asset is built, because it is
                // written into the asset labels.
                setTotalSegments(event);
                addParamsToSession(event);
                break;
            case "video_player_state_playing":
                // Labels are refreshed before notifyPlay, so a play that follows an ad reports
                // content labels and drops the ad roll label.
                addVariableParamsToSession(event.getBundle(), false);
                getStreamSense().startFromPosition(getPosition(event));
                getStreamSense().notifyPlay();
                break;
            case "video_player_state_paused":
                getStreamSense().notifyPause();
                break;
            case "video_player_state_ended":
            case "video_player_destroyed":
                getStreamSense().notifyEnd();
                // Dropping the instance makes the next call to getStreamSense start a fresh
                // playback session, so a replay is counted as a new stream.
                streamSense = null;
                break;
            case "download_error":
                // This case is never reached unless "download_error" is added to
                // getSupportedEvents.
                getStreamSense().getExtendedAnalytics().notifyError(event.getName());
                break;
            case "activity_on_resume":
                Analytics.notifyEnterForeground();
                break;
            case "video_player_state_buffering":
                getStreamSense().notifyBufferStart();
                break;
            case "video_player_start_scrub":
                getStreamSense().notifySeekStart();
                break;
            case "ad_start":
                addVariableParamsToSession(event.getBundle(), true);
                getStreamSense().notifyPlay();
                break;
            case "ad_resume":
                getStreamSense().notifyPlay();
                break;
            case "ad_pause":
                getStreamSense().notifyPause();
                break;
            case "ad_complete":
                // The segment number is read before notifyEnd, so the next asset built by
                // addParamsToSession reports the segment that follows this ad break.
                setCurrentSegment(event);
                getStreamSense().notifyEnd();
                break;
        }
    }

    /**
     * @return The current streamsense instance, if none found it will create a new one
     */
    private StreamingAnalytics getStreamSense() {
        // Lazily creates the instance together with its playback session, so callers never have to
        // check for null.
        if (streamSense == null) {
            streamSense = new StreamingAnalytics();
            streamSense.createPlaybackSession();
            assetLabels.clear();
            return streamSense;
        }
        return streamSense;
    }

    /**
     * Update current segment
     * @param event to extract current segment from
     */
    private void setCurrentSegment(final AnalyticsEvent event) {
        if (event.getBundle().containsKey("segmentsNumber")) {
            // The cast throws if the value is not an Integer.
            currentSegment = (int) event.getBundle().get("segmentsNumber");
        }
    }

    /**
     * Update total segment
     * @param event to extract total segment from
     */
    private void setTotalSegments(final AnalyticsEvent event) {
        if (event.getBundle().containsKey("totalSegments")) {
            totalSegments = (int) event.getBundle().get("totalSegments");
        }
    }

    @Override
    public List<String> getSupportedEvents() {
        // This list should match the cases handled in onEventPosted.
        return Arrays.asList("activity_on_resume", "video_player_created", "video_player_state_playing",
                "video_player_state_paused", "video_player_state_ended", "video_player_state_buffering",
                "video_player_destroyed", "video_player_start_scrub", "video_player_replay",
                "ad_complete", "ad_start", "ad_pause", "ad_resume");
    }


    /**
     * Initialize Comscore in order to start generating Analytics
     */
    private void initializeComscore() {
        PublisherConfiguration configuration = new PublisherConfiguration.Builder()
                .publisherId(config.getPublisherId())
                .build();

        // The client is registered before start so that the first session already carries this
        // publisher.
        Analytics.getConfiguration().addClient(configuration);
        Analytics.start(context.getApplicationContext());
    }

    /**
     * Get the current player position from the event
     *
     * @return elapsed time in milliseconds, or -1 if unknown.
     */
    private long getPosition(final AnalyticsEvent event) {
        //comscore supports milliseconds
        Bundle bundle = event.getBundle();
        if (bundle != null && bundle.containsKey("elapsed_time")) {
            // The value must be a Long or the cast throws. Seconds become milliseconds, so 12
            // gives 12000.
            return (long) bundle.get("elapsed_time") * MILLIS_IN_SEC;
        }
        // Comscore receives -1 when the event has no bundle or no elapsed time.
        return -1;
    }

    /**
     * Assemble params into Comscore session
     *
     * @param event to extract params from
     */
    private void addParamsToSession(final AnalyticsEvent event) {
        Map<String, String> params = new HashMap<>();
        // Without a bundle no asset is set, and the session keeps whatever asset it had before.
        if (event != null && event.getBundle() != null) {
            Bundle bundle = event.getBundle();
            boolean isLive = bundle.getBoolean("is_live", false);
            params.put("ns_st_ci", getValue("video_id", bundle));
            params.put("ns_st_pu", getValue("brand_name", bundle));
            // For live streams the show and episode are always sent as unknown, whatever the
            // bundle holds.
            params.put("ns_st_pr", isLive ? UNKNOWN_FIELD : getValue("show_name", bundle));
            params.put("ns_st_ep", isLive ? UNKNOWN_FIELD : getValue("episode_name", bundle));
            params.put("ns_st_en", getValue("episode_no", bundle));
            params.put("ns_st_sn", getValue("season_no", bundle));
            params.put("ns_st_ge", getValue("genre", bundle));
            params.put("c2", config.getPublisherId());
            int channelId = bundle.getInt("channel_id");
            // The channel id is sent only for live content with a positive id; getInt returns 0
            // when the key is missing.
            params.put("ns_st_stc", channelId > 0 && isLive ? String.valueOf(channelId) : UNKNOWN_FIELD);
            int episodeNumber = bundle.getInt("episode_no");
            params.put("ns_st_tep", episodeNumber > 0 ? String.valueOf(episodeNumber) : UNKNOWN_FIELD);
            params.put("ns_st_tpr", getValue("media_id", bundle));
            params.put("ns_st_tp", String.valueOf(totalSegments));
            params.put("ns_st_pn", String.valueOf(currentSegment));
            params.put("ns_st_st", getValue("brand_name", bundle));
            if (bundle.containsKey("capi_media_type")) {
                // Any media type other than "series", including the unknown marker, is sent as
                // "0".
                params.put("ns_st_ce", getValue("capi_media_type", bundle).equals("series") ? "1" : "0");
            }
            params.put("ns_st_cu", UNKNOWN_FIELD);
            params.put("ns_st_tm", getFormattedTime(getValue("broadcast_time", bundle)));
            params.put("ns_st_tdt", UNKNOWN_FIELD);
            params.put("c3", getValue("brand_name", bundle));
            params.put("c4", UNKNOWN_FIELD);
            params.put("c6", getFormattedShowInfo(bundle));
            params.put("ns_st_ddt", UNKNOWN_FIELD);
            params.put("ns_st_ia", UNKNOWN_FIELD);
            StreamingAnalytics streamingAnalytics = getStreamSense();
            assetLabels.clear();
            assetLabels.putAll(params);
            streamingAnalytics.setMetadata(new ContentMetadata.Builder().customLabels(assetLabels).build());
        }
    }


    /**
     * Update the variable params for the time interval
     *
     * @param bundle containing the content or ad details
     * @param isAd   whether the params describe an ad
     */
    private void addVariableParamsToSession(final Bundle bundle, boolean isAd) {
        Map<String, String> params = new HashMap<>();
        // The labels of the current session's asset are changed in place, so any labels that are
        // not replaced here stay as they were.
        StreamingAnalytics streamingAnalytics = getStreamSense();
        params.put("ns_st_ct", getMediaClassification(isAd, bundle));
        params.put("ns_st_cl", getClipDuration(isAd, bundle));
        if (isAd && bundle.containsKey("roll")) {
            params.put("ns_st_ad", bundle.getString("roll"));
        } else if (!isAd && assetLabels.containsKey("ns_st_ad")) {
            // This removes the ad roll left by a previous ad, so content that follows it is not
            // reported as an ad.
            assetLabels.remove("ns_st_ad");
        }
        assetLabels.putAll(params);
        streamingAnalytics.setMetadata(new ContentMetadata.Builder().customLabels(assetLabels).build());
    }

    /**
     * Get the time up to "HH:MM" for comscore
     */
    private String getFormattedTime(String broadcastTime) {
        if (broadcastTime != null && !broadcastTime.equals(UNKNOWN_FIELD)) {
            String[] splitBroadcast = broadcastTime.split(":");
            // "20:30:00" becomes "20:30". A value with no colon throws
            // ArrayIndexOutOfBoundsException.
            return splitBroadcast[0] + ":" + splitBroadcast[1];
        }
        return UNKNOWN_FIELD;
    }

    /**
     * Get the show formatted info, this value has meaning if the content clicked is a full episode.
     * The format that comscore requires is like: "show name-Sxx-Exx"
     */
    private String getFormattedShowInfo(Bundle bundle) {
        String showName = bundle.getString("show_name", null);
        if (showName != null) {
            int season = bundle.getInt("season_no");
            // Pads to two digits, so 3 becomes "03" and 12 stays "12"; a missing season gives
            // "00".
            String seasonFormatted = season > 9 ? Integer.valueOf(season) + "" : "0" + season;
            int episode = bundle.getInt("episode_no");
            String episodeFormatted = episode > 9 ? Integer.valueOf(episode) + "" : "0" + episode;
            return showName + "-S" + seasonFormatted + "-E" + episodeFormatted;
        }
        return UNKNOWN_FIELD;
    }

    /**
     * Get the current media classification as Comscore requires.
     */
    private String getMediaClassification(boolean isAd, Bundle bundle) {
        if (isAd) {
            switch (bundle.getString("roll", "")) {
                case "pre_roll":
                    return "va11";
                case "mid_roll":
                    return "va12";
                case "post_roll":
                    return "va13";
                default:
                    return UNKNOWN_FIELD;
            }
        }
        if (bundle.getBoolean("is_live")) {
            return "vc13";
        }
        // Duration is compared in seconds: over 600 is long form, and exactly 600 still counts as
        // short form.
        return bundle.getLong("duration") > SHORT_FORM_CONTENT_DURATION_SECONDS ? "vc12" : "vc11";
    }

    /**
     * Get the current clip duration in milliseconds depending on content type
     */
    private String getClipDuration(boolean isAd, Bundle bundle) {
        if (isAd) {
            // This is a double, so 15 seconds of ad becomes "15000.0", not "15000".
            return String.valueOf(bundle.getDouble("ad_duration") * MILLIS_IN_SEC);
        }
        return String.valueOf(bundle.getLong("duration") * MILLIS_IN_SEC);
    }

    /**
     * Get the given key from the bundle, or the unknown marker if missing or null
     */
    private String getValue(final String key, final Bundle bundle) {
        // A key that is present but holds null is also reported as unknown.
        if (bundle.containsKey(key)) {
            Object value = bundle.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return UNKNOWN_FIELD;
    }
}
