/*
 * Turns player, download, authentication and ad callbacks into Omniture link-tracking calls. Each
 * callback builds a fresh EventData, adds one or more event types, fills shared video, download or
 * login variables through helper methods, then passes it to trackPev2, which copies it into the
 * measurement, sends a custom link, clears the measurement variables and logs what was sent. Login
 * state lives in the OmnitureSessionInfo given to the constructor: authentication callbacks change
 * it and addAuthInformation reads it, so the order of authentication events changes what later
 * video, ad and download events report. Events posted through onEventPosted go to an
 * OmnitureEventConverter, which calls back into this listener.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of {@link AnalyticsComponent} for Omniture Analytics.
 */

public class OmnitureAnalyticsComponent implements AnalyticsComponent, OmnitureEventConverter.Listener {

    /**
     * Written to only by logPev2, after each link has been sent.
     */
    private final Log log;
    /**
     * Obtained through sharedInstance, so other code holding the same instance sees the variables
     * set here until trackPev2 clears them.
     */
    private final ADMS_Measurement admsMeasurement;
    /**
     * Receives every posted event; this component is registered as its listener, so its callbacks
     * land in the methods below.
     */
    private final OmnitureEventConverter eventConverter;
    private final OmnitureConfig omnitureConfig;
    /**
     * Not final and not copied: authentication callbacks mutate the object the caller passed in,
     * so the caller sees the same login state.
     */
    private OmnitureSessionInfo sessionInfo;

    /**
     * Initializes plugin
     *
     * @param config          Instance of {@link OmnitureConfig} to configure Omniture tracker.
     * @param sessionInfo     Instance of {@link OmnitureSessionInfo} to get information about
     *                        current login session.
     */
    public OmnitureAnalyticsComponent(Context context, OmnitureConfig config,
                                      OmnitureSessionInfo sessionInfo) {
        log = LogFactory.newInstance();
        this.omnitureConfig = config;
        this.sessionInfo = sessionInfo;
        this.eventConverter = new OmnitureEventConverter();
        // Registered before any event can be posted, so conversions from the first event already
        // reach this component.
        this.eventConverter.setListener(this);
        // The application context is used so the shared measurement does not hold on to a
        // shorter-lived context.
        this.admsMeasurement = ADMS_Measurement.sharedInstance(context.getApplicationContext());
        // The same tracking id configures the measurement and is also set as the report suite ids
        // on the next line.
        admsMeasurement.configureMeasurement(config.trackingId, config.trackingServer);
        admsMeasurement.setReportSuiteIDs(config.trackingId);
        admsMeasurement.setSSL(config.useSsl);
        admsMeasurement.setDebugLogging(config.enableDebugLogin);
    }

    @Override
    public void onEventPosted(AnalyticsEvent event) {
        // The converter decides which of this class's listener methods, if any, handles the event.
        eventConverter.processEvent(event);
    }

    @Override
    public List<String> getSupportedEvents() {
        // Arrays.asList returns a fixed-size list, so callers can read these names but cannot add
        // or remove entries.
        return Arrays.asList(
                "video_player_created",
                "video_player_heartbeat",
                "video_player_state_paused",
                "video_player_state_playing",
                "video_player_rewind",
                "video_player_start_scrub",
                "video_player_drm_error",
                "application_auth_sign_in",
                "application_auth_sign_out",
                "application_auth_already_authenticated",
                "application_auth_attempt",
                "application_auth_info_check",
                "ad_start",
                "ad_complete");
    }

    @Override
    public void notifyElapsedTime(Bundle videoData, int pingTime) {
        EventData eventData = new EventData();
        VideoOrientation orientation = VideoOrientation.LANDSCAPE;
        // Only 20 and 60 add an event type. Any other pingTime, such as 30, still sends a link
        // with the video variables but no events string, since setEvents is skipped for an empty
        // event map.
        if (pingTime == 20) {
            eventData.putEvent(OmnitureEventType.EVENT_9);
            // Orientation is always LANDSCAPE here; CV44 is set only on the 20 ping.
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV44, orientation.value());
        } else if (pingTime == 60) {
            eventData.putEvent(OmnitureEventType.EVENT_7);
        }
        // Every playback callback adds CV65 from the config; ad and download events do not.
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onPlayEvent(Bundle videoData) {
        // A missing key gives -1, which can never pass the threshold below.
        final long elapsedTime = videoData.getLong("elapsed_time", -1L);
        EventData eventData = new EventData();

        // Example: elapsed_time 300 sends EVENT_5, EVENT_13 and EVENT_15; 250 or a missing value
        // sends only EVENT_5 and EVENT_13.
        final boolean isOverThreshold = elapsedTime > 250L;
        eventData.putEvent(OmnitureEventType.EVENT_5);
        eventData.putEvent(OmnitureEventType.EVENT_13);
        if (isOverThreshold) {
            eventData.putEvent(OmnitureEventType.EVENT_15);
        }

        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onVideoCompletedAt(Bundle videoData, VideoPercentage percentage) {
        EventData eventData = new EventData();
        // VideoPercentage chooses the event type, so one method serves every completion milestone.
        eventData.putEvent(percentage.getEventType());
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onStepRewind(Bundle videoData, int stepSeconds) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_19);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onPauseUnpause(Bundle videoData, boolean isPaused) {
        EventData eventData = new EventData();
        // A pause sends EVENT_16, a resume EVENT_17, with otherwise identical variables.
        eventData.putEvent(isPaused ? OmnitureEventType.EVENT_16 : OmnitureEventType.EVENT_17);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onVideoStartScrub(Bundle videoData) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_25);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");
    }

    @Override
    public void onDRMErrorEvent(Bundle videoData) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_27);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV65, omnitureConfig.whereWatching);
        addValuesForAllVideoEvents(videoData, eventData);
        // The only playback callback whose link name comes from the config instead of the fixed
        // video link name.
        trackPev2(eventData, omnitureConfig.videoError);
    }

    @Override
    public void onOnDownloadAttempt(Bundle videoData) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_48);
        // Download events use their own variable set and add no CV65.
        addValueForAllDownloadEvents(videoData, eventData);
        trackPev2(eventData, "DownloadAttempt");
    }

    @Override
    public void onDownloadCompleted(Bundle videoData) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_49);
        addValueForAllDownloadEvents(videoData, eventData);
        trackPev2(eventData, "Downloadcomplete");
    }

    @Override
    public void onDownloadError(Bundle videoData, String errorMessage) {
        EventData eventData = new EventData();
        eventData.putEvent(OmnitureEventType.EVENT_50);
        // The error text goes into both props and evars under CV66, before the shared download
        // variables are added.
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV66, errorMessage);
        addValueForAllDownloadEvents(videoData, eventData);
        trackPev2(eventData, "ErrorMessage");
    }

    @Override
    public void onUserAuthentication(Bundle authData) {
        // All authentication callbacks share one helper and differ only in event type: EVENT_3
        // sign-in, EVENT_32 attempt, EVENT_33 info, EVENT_4 already authenticated, EVENT_24
        // sign-out.
        addValuesForAllAuthenticationEvents(OmnitureEventType.EVENT_3, authData);
    }

    @Override
    public void onAuthenticationAttempt(Bundle authData) {
        addValuesForAllAuthenticationEvents(OmnitureEventType.EVENT_32, authData);
    }

    @Override
    public void onAuthenticationInfoClick(Bundle authData) {
        addValuesForAllAuthenticationEvents(OmnitureEventType.EVENT_33, authData);
    }

    @Override
    public void onUserAlreadyAuthenticated(Bundle authData) {
        addValuesForAllAuthenticationEvents(OmnitureEventType.EVENT_4, authData);
    }

    @Override
    public void onUserSignOut(Bundle authData) {
        addValuesForAllAuthenticationEvents(OmnitureEventType.EVENT_24, authData);
    }

    @Override
    public void onAdStart(Bundle videoData) {
        addValuesForAdvertisement(OmnitureEventType.EVENT_11,videoData);
    }

    @Override
    public void onAdComplete(Bundle videoData) {
        addValuesForAdvertisement(OmnitureEventType.EVENT_12,videoData);
    }

    /**
     * Configures and send PEV2 points for Omniture.
     *
     * @param eventData EventData describing values and events for measurement.
     * @param linkName String representing name of link for measurement.
     */
    private void trackPev2(EventData eventData, String linkName) {
        // The order matters: variables are loaded, the link is sent, then clearVars empties the
        // shared measurement so values from this event do not carry into the next one.
        EventData.loadEventDataIntoADSMesurement(admsMeasurement, eventData);
        // Only the link type "o" and the link name are passed; the other arguments are null.
        admsMeasurement.trackLink(null, "o", linkName, null, null);
        admsMeasurement.clearVars();
        logPev2(eventData, linkName);
    }

    /**
     * Prints new point to be send.
     *
     * @param eventData EventData used for new point.
     * @param linkName String representing  name of link for measurement.
     */
    private void logPev2(EventData eventData, String linkName) {
        // Logging reads the EventData, not the measurement, so it still has every value after
        // clearVars.
        EventData.printEventData(log, eventData);
        log.d("\ttrackLink linkName: " + linkName + "\n");
    }

    /**
     * Ad events carry the full video variable set but, unlike playback events, no CV65 value.
     */
    private void addValuesForAdvertisement(final OmnitureEventType eventType, final Bundle videoData){
        EventData eventData = new EventData();
        eventData.putEvent(eventType);
        addValuesForAllVideoEvents(videoData, eventData);
        trackPev2(eventData, "CustomLinkForVideoTracking");

    }

    /**
     *  Configures and sends authentication event to Omniture.
     *
     * @param eventType OmnitureEventType describing event to be send.
     * @param authData Bundle describing authentication event.
     */
    private void addValuesForAllAuthenticationEvents(OmnitureEventType eventType,
                                            Bundle authData) {
        // Attempt and info events never change the session. Any other event while logged out marks
        // the user logged in, except a sign-out, which leaves the session logged out.
        if (sessionInfo.isLoggedIn || eventType == OmnitureEventType.EVENT_32
                || eventType == OmnitureEventType.EVENT_33 || eventType == OmnitureEventType.EVENT_24) {
            // A sign-out clears the user and provider but records the page from the bundle's
            // authentication_location, even if the session was already logged out.
            if (eventType == OmnitureEventType.EVENT_24) {
                sessionInfo.isLoggedIn = false;
                sessionInfo.userId = null;
                sessionInfo.pageName = authData.getString("authentication_location");
                sessionInfo.providerName = null;
            }
        } else {
            // Example: logged out, then onUserAuthentication stores user_id,
            // authentication_location and authentication_bdu and marks the session logged in; a
            // later EVENT_4 while logged in leaves these values unchanged.
            sessionInfo.isLoggedIn = true;
            sessionInfo.userId = authData.getString("user_id");
            sessionInfo.pageName = authData.getString("authentication_location");
            sessionInfo.providerName = authData.getString("authentication_bdu");
        }
        // The session is updated before addAuthInformation, so a sign-in already reports itself as
        // authenticated with the new user and a sign-out as not authenticated.
        EventData eventData = new EventData();
        eventData.putEvent(eventType);
        addAuthInformation(eventData);
        trackPev2(eventData, "BDULogin");
    }

    /**
     * Configures download environment params in measurement.
     *
     * @param downloadData Bundle containing information for measurement.
     * @param eventData EventData describing environment to be setup for measurement.
     */
    private void addValueForAllDownloadEvents(Bundle downloadData, EventData eventData) {
        // The title serves as CV2, as the app state and as the CV67 label when there is no episode
        // name.
        String providerName = downloadData.getString("title");
        String showName = downloadData.getString("show_name");
        // getInt gives 0 for a missing key, which convertIntToString turns into null, so CV22 and
        // CV23 are then skipped.
        String season = convertIntToString(downloadData.getInt("season_no"));
        String episodeNumber = convertIntToString(downloadData.getInt("episode_no"));
        String episodeName = downloadData.getString("episode_name");
        String showGenre = downloadData.getString("genre");

        // Unlike video events, download events put most show fields into evars only; CV5, CV6,
        // CV58, CV67 and CV69 go into both.
        eventData.putOnlyInEvars(OmniturePropsEvars.CV2, providerName);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV5, omnitureConfig.analyticsVideo);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV6, omnitureConfig.analyticsVideoPlayer);
        eventData.putOnlyInEvars(OmniturePropsEvars.CV20, downloadData.getString("brand_name"));
        eventData.putOnlyInEvars(OmniturePropsEvars.CV21, showName);
        if (season != null) {
            eventData.putOnlyInEvars(OmniturePropsEvars.CV22, season);
        }
        if (episodeNumber != null) {
            eventData.putOnlyInEvars(OmniturePropsEvars.CV23, episodeNumber);
        }
        String showNameLabel = providerName;
        if (!TextUtils.isEmpty(episodeName)) {
            eventData.putOnlyInEvars(OmniturePropsEvars.CV24, episodeName);
            // Example: show "S", episode "E", season 2, episode 5 gives "S:E:2:5". A missing
            // season is null, which String.format writes as "null".
            showNameLabel = String.format(Locale.getDefault(), "%s:%s:%s:%s",
                    showName, episodeName, season, episodeNumber);
        }
        if (showGenre != null) {
            eventData.putOnlyInEvars(OmniturePropsEvars.CV28, showGenre);
        }
        eventData.putOnlyInEvars(OmniturePropsEvars.CV29, downloadData.getString("media_type"));
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV69, omnitureConfig.brandAndPlatform);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV58, omnitureConfig.appVersion);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV67, showNameLabel);
        eventData.setAppState(providerName);
        addAuthInformation(eventData);
    }

    /**
     * Configures video environment params in measurement.
     *
     * @param videoData Bundle containing information for measurement.
     * @param eventData EventData describing environment to be setup for measurement.
     */
    private void addValuesForAllVideoEvents(Bundle videoData, EventData eventData) {
        String providerName = videoData.getString("title");
        String season = convertIntToString(videoData.getInt("season_no"));
        String episodeNumber = convertIntToString(videoData.getInt("episode_no"));
        // Integer division truncates: 95500 gives 95, and anything below 1000 gives 0, which
        // becomes null so CV19 is skipped.
        String duration = convertDurationToString(videoData.getLong("duration") / 1000L); // seconds
        String episodeName = videoData.getString("episode_name");
        String showGenre = videoData.getString("genre");
        // Unlike onPlayEvent, a missing elapsed_time defaults to 0 here, and CV51 is always set.
        String elapsedTime = String.valueOf(videoData.getLong("elapsed_time", 0L));
        String revSharing = videoData.getString("revshare omniture");


        // CV2 and CV6 go into evars only for video events, while download events put CV6 into
        // both.
        eventData.putOnlyInEvars(OmniturePropsEvars.CV2, providerName);
        eventData.putOnlyInEvars(OmniturePropsEvars.CV6, omnitureConfig.analyticsVideoPlayer);

        eventData.putInPropsAndEvars(OmniturePropsEvars.CV5, omnitureConfig.analyticsVideo);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV15, omnitureConfig.analyticsVod);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV16, providerName);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV17, videoData.getString("video_id"));
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV18, omnitureConfig.analyticsVideoPlayerName);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV20, videoData.getString("brand_name"));
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV21, videoData.getString("show_name"));
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV29, videoData.getString("media_type"));
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV30, omnitureConfig.analyticsChannel);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV51, elapsedTime);
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV58, omnitureConfig.appVersion);
        if (season != null) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV22, season);
        }
        if (episodeNumber != null) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV23, episodeNumber);
        }
        if (duration != null) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV19, duration);
        }
        // An empty episode name is skipped, whereas genre is checked only for null.
        if (!TextUtils.isEmpty(episodeName)) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV24, episodeName);
        }
        if (showGenre != null) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV28, showGenre);
        }
        // A missing is_offline_player flag reads as false and reports "online".
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV64,
                videoData.getBoolean("is_offline_player") ? "offline" : "online");
        eventData.putInPropsAndEvars(OmniturePropsEvars.CV69, omnitureConfig.brandAndPlatform);
        if (revSharing != null){
            eventData.putOnlyInEvars(OmniturePropsEvars.CV73, revSharing);
        }
        // The app state is copied into the measurement only when it is non-empty.
        eventData.setAppState(providerName);
        addAuthInformation(eventData);
    }

    /**
     * Configures authentication environment params in measurement.
     *
     * @param eventData EventData describing environment to be setup for measurement.
     */
    private void addAuthInformation(EventData eventData) {
        // Logged-in events carry CV11 to CV14; otherwise only CV12 is set, with the
        // not-authenticated constant.
        if (sessionInfo.isLoggedIn) {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV11, sessionInfo.userId);
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV12, OmnitureSessionInfo.ANALYTICS_AUTHENTICATED);
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV13, sessionInfo.pageName);
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV14, sessionInfo.providerName);
        } else  {
            eventData.putInPropsAndEvars(OmniturePropsEvars.CV12, OmnitureSessionInfo.ANALYTICS_NOT_AUTHENTICATED);
        }
    }

    /**
     * Utility method to convert int values to string values in order to fulfill needs of Omniture
     * measurement parameters.
     *
     * @param intValue Integer value to be converted
     * @return A non-null string value if given int value is bigger than 0. Null otherwise.
     */
    private String convertIntToString(int intValue) {
        // Zero and negative values become null, which callers use to leave the variable out.
        return intValue > 0 ? String.valueOf(intValue) : null;
    }

    /**
     * Utility method to convert a duration value to a string.
     *
     * @param duration Duration to be converted
     * @return A non-null string value if given duration is bigger than 0. Null otherwise.
     */
    private String convertDurationToString(long duration) {
        // Same rule as convertIntToString: a duration of 0 or less gives null and the variable is
        // skipped.
        return duration > 0 ? String.valueOf(duration) : null;
    }
}
