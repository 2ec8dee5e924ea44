/*
 * Brand turns configuration values into brand-specific settings and VCMS request URLs. Each getter
 * reads its value from a config manager on every call, so nothing is cached here and the managers
 * must hold data before any getter is used. Most URL builders start from getVCMSEndpoint and then
 * add a path, a fixed include list from getContentRequestParameters or getMediaRequestParameters,
 * and paging arguments. The schedule and channel-affiliate URLs instead build their destination
 * and platform path from VCMSDomain directly. Constants.brand holds one shared instance that other
 * code reaches through that field.
 */
package ca.zenvazo.mobile.tvecore.constants;

import android.os.Build;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.WebTileItem;
import ca.zenvazo.mobile.tvecore.enums.CollectionsType;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.PlusIntentGenerator;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.config.LocalConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteGlobalConfigManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is a class to add brand related constants
 */
public class Brand
{
    /**
     * Log tag for the JSON parse failures logged below.
     */
    private static final String TAG = LogUtils.makeLogTag(Brand.class);

    //
    // The brand name
    //
    public String getBrandName() {
        // Returns whatever the remote destination config holds for GeneralName, which
        // getAnalyticsAppName switches on.
        return RemoteDestinationConfigManager.getInstance().getValue("GeneralName");
    }

    public String getKruxId() {
        return RemoteDestinationConfigManager.getInstance().getAnalyticsConfiguration().krux.kruxId;
    }

    //
    // A URL where the Axis configuration can be downloaded
    //
    public String getConfigURL()
    {
        return LocalConfigManager.getInstance().getValue("axis_remote_config_url");
    }

    public String getNavWebTileConfigURL()
    {
        return LocalConfigManager.getInstance().getValue("axis_remote_nav_webtile_config_url");
    }

    //
    // The Analytics Application Name to be set
    //
    public String getAnalyticsAppName()
    {
        // The brand name is read through the shared Constants.brand instance rather than this
        // object. For example, "CTV" gives "ctv", "E!" gives "eonline", and any other name falls
        // through to the appName from the analytics configuration.
        switch (Constants.brand.getBrandName()) {
            case "CTV":
            case "DISCOVERY":
                return Constants.brand.getBrandName().toLowerCase();
            case "E!":
                return "eonline";
            default:
                return RemoteDestinationConfigManager.getInstance().getAnalyticsConfiguration().appName;
        }
    }

    //
    // The Urban AirShip App Key
    //
    public String getUAAppKey()
    {
        return LocalConfigManager.getInstance().getValue("tracking_urbanairship_key");
    }

    //
    // The Urban AirShip App Secret
    //
    public String getUAAppSecret()
    {
        return LocalConfigManager.getInstance().getValue("tracking_urbanairship_secret");
    }

    //
    // The Analytics Channel to be set
    //
    public String getChannelName()
    {
        // Without a destination in the session, this returns an empty string rather than null.
        if (SessionManager.getInstance().getDestination() != null) {
            return SessionManager.getInstance().getDestination().Channel;
        } else {
            return "";
        }
    }

    //
    // The base ad tag
    //
    public String getAdTag(String videoTagTitle)
    {
        // The title is appended directly with no separator, so the base tag must already end where
        // the title should start.
        return RemoteDestinationConfigManager.getInstance().getAdsConfiguration().baseAdTag + videoTagTitle;
    }

    public String getWebAuthUrl() {
        return RemoteDestinationConfigManager.getInstance().getValue("WebAuthUrl");
    }

    public String getWebAuthUrn() {
        return RemoteDestinationConfigManager.getInstance().getValue("AkamaiURN");
    }

    public String getWebAuthEnv() {
        return RemoteDestinationConfigManager.getInstance().getValue("AuthEnv");
    }

    public String getWebAuthPlatform() {
        return RemoteDestinationConfigManager.getInstance().getValue("AuthPlatform");
    }

    public String getWebAuthBrand() {
        return RemoteDestinationConfigManager.getInstance().getValue("AuthBrand");
    }

    public List<String> getWebAuthExceptions() {
        List<String> result = new ArrayList<>();
        try {
            // The WebAuth value is parsed as a JSON array of strings, and null entries are
            // skipped. If parsing fails, the error is logged and the list is returned with
            // whatever was added before the failure, which is empty if the array itself could not
            // be parsed.
            JSONArray authExceptionsJSON =
                    new JSONArray(RemoteDestinationConfigManager.getInstance().getValue("WebAuth"));
            for (int i = 0; i < authExceptionsJSON.length(); i++) {
                String currentItem = authExceptionsJSON.getString(i);
                if (currentItem != null) {
                    result.add(currentItem);
                }
            }
        } catch (JSONException jsonException) {
            LogUtils.LOGE(TAG, "Failed to parse WebAuthExceptions: " + jsonException.getMessage());
        }
        return result;
    }

    public List<String> getWebTileExceptions() {
        List<String> result = new ArrayList<>();
        try {
            // This follows the same rules as getWebAuthExceptions but reads the WebTile key.
            JSONArray exceptionsJSON = new JSONArray(RemoteDestinationConfigManager.getInstance().getValue("WebTile"));
            for (int i = 0; i < exceptionsJSON.length(); i++) {
                String currentItem = exceptionsJSON.getString(i);
                if (currentItem != null) {
                    result.add(currentItem);
                }
            }
        } catch (JSONException jsonException) {
            LogUtils.LOGE(TAG, "Failed to parse WebTileExceptions: " + jsonException.getMessage());
        }
        return result;
    }

    /**
     * The CONTENT branch pages 15 items at a time, newest first, and filters by type. MEDIA sorts
     * by name, TABS includes only the item fields listed, and any other type includes everything.
     * filter and page are used only by CONTENT.
     */
    public String getCollectionsURL(long collectionId, CollectionsType type, String filter, int page) {
        String parameters;
        switch (type) {
            case MEDIA:
                parameters = getMediaRequestParameters() + "&$sort=name";
                break;
            case CONTENT:
                final int itemsPerCall = 15;
                parameters = getContentRequestParameters() + String.format(Locale.CANADA,
                        "&$order=desc&type=%s&$page=%d&$top=%d", filter, page, itemsPerCall);
                break;
            case TABS:
                parameters = "?$include=[Items.Id,Items.Name,Items.Desc," +
                        "Items.ItemsType,Items.Images]";
                break;
            default:
                parameters = "?$include=*";
                break;
        }
        // The result is endpoint + "/collections/" + id, then "/" + axis value when the type has
        // one, then the parameters. For example, id 42 as MEDIA gives
        // ".../collections/42/<axis>?$include=[...]&$sort=name".
        return getVCMSEndpoint() + (String.format("/%s/%s",
                "collections", Long.valueOf(collectionId)) +
                (type.getAxisValue() != null
                        ? String.format("/%s", type.getAxisValue())
                        : "") + parameters);
    }

    //
    // The destination name from the remote destination config
    //
    public String getDestination()
    {
        return RemoteDestinationConfigManager.getInstance().getValue("Destination");
    }

    public String getDestinationUrl() {
        // Unlike most URLs here, this one has no platform segment.
        return RemoteGlobalConfigManager.getInstance().getValue("VCMSDomain") + "/destinations/" + getDestination();
    }

    //
    // The google analytics tracker ID
    //
    public String getGATrackingID()
    {
        return RemoteDestinationConfigManager.getInstance().getAnalyticsConfiguration().googleAnalytics.trackingId;
    }

    //
    // Google cloud messaging sender ID
    //
    public String getGCMSender() { return LocalConfigManager.getInstance().getValue("misc_googlecloud_messaging_id"); }

    //
    // Whether or not to enable authentication
    //
    public boolean getAuthenticationEnabled() {
        // A missing flag (null) counts as false. The same rule applies to the other Enable and
        // Show flags below.
        return RemoteDestinationConfigManager.getInstance().getBoolean("EnableAuthentication") == null ? false :
                RemoteDestinationConfigManager.getInstance().getBoolean("EnableAuthentication");
    }

    //
    // Whether or not to enable chromecast
    //
    public boolean getChromecastEnabled() {
        return RemoteDestinationConfigManager.getInstance().getBoolean("EnableChromecast") == null ? false :
                RemoteDestinationConfigManager.getInstance().getBoolean("EnableChromecast");
    }

    //
    // Whether or not to filter live streams by postal code
    //
    public boolean allowLiveStreamFilteringByPostalCode() {
        // Unlike the other flags, this one defaults to true when the key is missing.
        return RemoteDestinationConfigManager.getInstance().getBoolean("FilterLiveStreamsByPostalCode", true);
    }

    public boolean hasForcedPostalCode() {
        String forcedPostalCode = RemoteDestinationConfigManager.getInstance().getValue("ForcedPostalCode");
        // Null, the literal text "null" and an empty string all mean that no postal code is
        // forced.
        if (forcedPostalCode == null || forcedPostalCode.equals("null") || forcedPostalCode.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public String getForcedPostalCode() {
        String forcedPostalCode = RemoteDestinationConfigManager.getInstance().getValue("ForcedPostalCode");
        // Null and "null" give null, but an empty string is returned as "", so check
        // hasForcedPostalCode before using this. The value is upper-cased, so "m5v" becomes "M5V".
        if (forcedPostalCode == null || forcedPostalCode.equals("null")) {
            return null;
        } else {
            return forcedPostalCode.toUpperCase();
        }
    }

    //
    // Whether or not to enable Closed Captions
    //
    public boolean getClosedCaptionsAvailable() {
        return RemoteDestinationConfigManager.getInstance().getBoolean("EnableClosedCaptions") == null ? false :
                RemoteDestinationConfigManager.getInstance().getBoolean("EnableClosedCaptions");
    }

    //
    // Whether or not to enable Plus
    //
    public boolean getPlusEnabled() {
        return RemoteDestinationConfigManager.getInstance().getBoolean("EnablePlus") == null ? false :
                RemoteDestinationConfigManager.getInstance().getBoolean("EnablePlus");
    }

    //
    // Whether or not to enable Live Stream schedule
    //
    public boolean getLiveScheduleEnabled() {
        Boolean showLiveStreams = RemoteDestinationConfigManager.getInstance().getBoolean("ShowLiveStreams");
        return showLiveStreams == null ? false : showLiveStreams.booleanValue();
    }

    public boolean getLiveDrawerEnabled() {
        return RemoteDestinationConfigManager.getInstance().getBoolean("ShowLiveDrawer") == null ? false :
                RemoteDestinationConfigManager.getInstance().getBoolean("ShowLiveDrawer");
    }

    //
    // The web tile items from the nav web tile config; empty when missing or unparsable
    //
    public HashMap<Long, List<WebTileItem>> getWebTileItems() {
        HashMap<Long, List<WebTileItem>> results = new HashMap<Long, List<WebTileItem>>();
        try {
            // A missing value is thrown as a JSONException so that it takes the same logging path
            // as bad JSON, and the method returns an empty map.
            String webTileItems = RemoteNavWebTileConfigManager.getInstance().getValue("WebTileItems");
            if (webTileItems != null) {
                JSONArray webTileItemsArray = new JSONArray(webTileItems);
                results = JSONCommonParser.parseWebTileItems(webTileItemsArray);
            } else {
                throw new JSONException("WebTiles are empty!");
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, ex.getMessage());
        }
        return results;
    }

    public String getLiveStreamsUrl(String postalCode)
    {
        // Null, blank or "null" collection values drop the "/collections/..." segment, so the
        // query then runs against the endpoint's contents directly.
        String axisValue = RemoteDestinationConfigManager.getInstance().getValue("LiveStreamCollection");
        String url = getVCMSEndpoint() + (axisValue == null || axisValue.equals("") || axisValue.equalsIgnoreCase("null") ? "" : "/collections/" + axisValue)
                +
                "/contents?ContentPackages.Constraints.Geo.PostalCode=%s&Type=stream&$include=[Desc,ShortDesc,Media,Type,Genres,Authentication,ContentPackages,Keywords,Tags]";
        // The single %s takes the postal code, and null becomes an empty string.
        return String.format(url, postalCode != null ? postalCode : "");
    }

    public String getSeasonsUnderMediaUrl(long mediaId)
    {
        // Season and count URLs share the VCMS endpoint with the media ID formatted through %d.
        return String.format(getVCMSEndpoint() + "/medias/%d/seasons?$include=*", mediaId);
    }

    public String getAllSeasonsContentCountUrl(long mediaId)
    {
        return String.format(getVCMSEndpoint() + "/medias/%d/contents?$include=*&$group=Type", mediaId);
    }

    public String getSeasonsContentCountUrl(long mediaId, long seasonId)
    {
        return String.format(getVCMSEndpoint() + "/medias/%d/seasons/%d/contents?$include=*&$group=Type", mediaId, seasonId);
    }

    public String getContentUnderMediaUrl(long mediaId, int page, String filterType)
    {
        // Page 0 means no paging: the type filter, sorting and the 15-item page size are all left
        // out. Any other page adds them, sorted by Id in descending order.
        String parameter = page != 0 ? String.format(Locale.CANADA, "&type=%s&$page=%d&$top=%d&$sort=Id&$order=desc", filterType, page, 15) : "";
        return String.format(getVCMSEndpoint() + "/medias/%d/contents" + getContentRequestParameters() + parameter, mediaId);
    }

    public String getContentCount(long mediaId, String filterType)
    {
        return String.format(getVCMSEndpoint() + "/medias/%d/contents?type=%s&$count", mediaId, filterType);
    }

    public String getContentUnderMediaAndSeasonUrl(long mediaId, long seasonId, int page, String filterType)
    {
        // Unlike getContentUnderMediaUrl, paging is always added here, 15 items at a time with
        // episodes in descending order.
        return String.format(getVCMSEndpoint() + "/medias/%d/seasons/%d/contents" + getContentRequestParameters() + "&type=%s&$page=%d&$top=%d&$sort=Episode&$order=desc", mediaId, seasonId, filterType, page, 15);
    }

    public String getPlusExternalContentsListUrl(Long mediaId)
    {
        // The destination code comes from PlusIntentGenerator.
        return getVCMSEndpoint() + "/medias/" + mediaId + "/externalContents?Destinations.Code=" + PlusIntentGenerator.getCraveTVDestination();
    }

    public String getContentUrl(Long contentId)
    {
        return String.format(getVCMSEndpoint() + "/contents/%d", contentId) + getContentRequestParameters();
    }

    public String getContentStageUrl(Long contentId) {
        // This returns the same URL as getContentUrl, and getMediaStageUrl likewise matches
        // getMediaUrl.
        return getContentUrl(contentId);
    }

    public String getContentListUrl(List<Long> contentsList)
    {
        StringBuilder commaSeparatedChannelIds = new StringBuilder();
        commaSeparatedChannelIds.append("[");

        // A null or empty list becomes the ID list "[0]" so that the Id filter stays in the query.
        // The log message gives the reason: without the filter, all contents would be fetched.
        if(contentsList == null || contentsList.size() == 0) {
            LogUtils.LOGE(TAG, "Attempt to request an empty content list; defaulting to a dummy ID so we do not fetch all contents!");
            commaSeparatedChannelIds.append("0");
        } else {
            for (Long id : contentsList) {
                // Each ID is followed by a comma, so the list [5, 7] is written as "[5,7,]".
                commaSeparatedChannelIds.append(id);
                commaSeparatedChannelIds.append(",");
            }
        }

        commaSeparatedChannelIds.append("]");
        // The prefix from getAllContentUrl already holds "?$include", which is why the filter
        // joins with "&".
        return getAllContentUrl() + "&Id=" + commaSeparatedChannelIds.toString();
    }

    public String getMediaUrl(Long mediaId)
    {
        return String.format(getVCMSEndpoint() + "/medias/%d", mediaId.longValue()) + getMediaRequestParameters();
    }

    public String getMediaStageUrl(Long mediaId) {
        return getMediaUrl(mediaId);
    }

    public String getOmnitureRSID()
    {
        return RemoteDestinationConfigManager.getInstance().getAnalyticsConfiguration().omniture.suite;
    }

    public String getOmnitureServer()
    {
        return RemoteDestinationConfigManager.getInstance().getAnalyticsConfiguration().omniture.server;
    }

    public String getSearchMediasUrl(String searchString, int page) {
        // The search text is inserted unencoded and returns 15 results per page. Locale.CANADA
        // fixes how the %d numbers are formatted.
        return String.format(Locale.CANADA, getVCMSEndpoint() + "/medias" + getMediaRequestParameters() + "&$search=%s&$page=%d&$top=%d", searchString, page, 15);
    }

    public String getSearchContentsUrl(String searchString, int page) {
        return String.format(Locale.CANADA, getVCMSEndpoint() + "/contents" + getContentRequestParameters() + "&$search=%s&$page=%d&$top=%d", searchString, page, 15);
    }

    public String getAllContentUrl()
    {
        return getVCMSEndpoint() + "/contents" + getContentRequestParameters();
    }

    public String getAllMediaUrl()
    {
        return getVCMSEndpoint() + "/medias" + getMediaRequestParameters();
    }

    public String getMediaTypeUrl(String type)
    {
        return getAllMediaUrl() + "&Type=" + type;
    }

    public String getMediaListUrl(List<Long> mediaList)
    {
        StringBuilder commaSeparatedMediaIds = new StringBuilder();
        commaSeparatedMediaIds.append("[");

        // Like getContentListUrl, an empty or null list falls back to "[0]", and every real ID is
        // followed by a comma.
        if(mediaList == null || mediaList.size() == 0) {
            LogUtils.LOGE(TAG, "Attempt to request an empty media list; defaulting to a dummy ID so we do not fetch all medias!");
            commaSeparatedMediaIds.append("0");
        } else {
            for (Long id : mediaList) {
                commaSeparatedMediaIds.append(id);
                commaSeparatedMediaIds.append(",");
            }
        }

        commaSeparatedMediaIds.append("]");
        return getAllMediaUrl() + "&Id=" + commaSeparatedMediaIds.toString();
    }

    public String getContentTypeUrl(String type)
    {
        return getVCMSEndpoint() + "/contents" + getContentRequestParameters() + "&Type="+type;
    }

    public String getGenresUrl()
    {
        // The collection ID for genres is read from the AllMoviesCollection key.
        String mCollectionID = RemoteDestinationConfigManager.getInstance().getValue("AllMoviesCollection");
        String GENRES_URL = getVCMSEndpoint() + "/collections/%s?$include=*";
        return String.format(Locale.CANADA, GENRES_URL, mCollectionID);
    }

    public String getGenresMoviesUrl(Long genreId)
    {
        // The genre ID is the ID of the collection of movies to pull
        final String GENRES_MOVIES_URL = System.getProperty("spacego.genre_movies_url", "http://capi.vcms.example/destinations/ctv_android/platforms/android/collections/%d?$include=*");
        // The template comes from the spacego.genre_movies_url system property and falls back to
        // the built-in URL. Its %d takes the genre ID.
        return String.format(Locale.CANADA, GENRES_MOVIES_URL, genreId);
    }

    //
    // Splash Ad Tag
    //
    public String getSplashAdTag()
    {
        return RemoteDestinationConfigManager.getInstance().getAdsConfiguration().splashAdTag;
    }

    public String getUserDALDomain() {
        return RemoteGlobalConfigManager.getInstance().getValue("UserDALDomain").replace("http://", "https://");
    }

    //
    // The VCMS endpoint for the current destination and platform
    //
    protected String getVCMSEndpoint()
    {
        // The result looks like "<VCMSDomain>/destinations/<Destination>/platforms/<Platform>". A
        // subclass can override this, but that does not change getDestinationUrl, getServerInfoUrl
        // or the schedule URLs, which read VCMSDomain directly.
        return RemoteGlobalConfigManager.getInstance().getValue("VCMSDomain") +
                String.format("/%s/%s", "destinations", RemoteDestinationConfigManager.getInstance().getValue("Destination")) +
                String.format("/%s/%s", "platforms", RemoteDestinationConfigManager.getInstance().getValue("Platform"));
    }

    /**
     * The three app-rating getters are final and forward to the rating configuration.
     */
    public final int getMinNumbeOfAppRateTriggerEvents(){
        return RemoteDestinationConfigManager.getInstance().getBMAppRatingConfiguration().getMinNumberOfTriggerEvents();
    }

    public final int getMinNumberOfAppRateAppLaunches() {
        return RemoteDestinationConfigManager.getInstance().getBMAppRatingConfiguration().getMinNumOfAppLaunches();
    }

    public final long getMinAppRateElapseTime() {
        return RemoteDestinationConfigManager.getInstance().getBMAppRatingConfiguration().getMinElapseTime();
    }

    public long getDataInvalidationTimeoutMinutes() {
        // The default is 360 minutes (6 hours) when the key is missing.
        return RemoteDestinationConfigManager.getInstance().getLong("DataInvalidationTimeoutMinutes", 6*60L);
    }

    /**
     * The ContactUsUrl template gets "3.0" as its first argument and the URL-encoded device model
     * as its second.
     */
    public String getContactUsURL() { return String.format(RemoteDestinationConfigManager.getInstance().getValue("ContactUsUrl"), "3.0", HelperMethods.urlEncode(Build.MODEL)); }

    public String getServerInfoUrl() {
        return RemoteGlobalConfigManager.getInstance().getValue("VCMSDomain") + "/serverinfo";
    }

    public String getLiveStreamsDataURL()
    {
        // The channel-affiliates template uses positional arguments: %1$s takes the destination
        // and %2$s the platform.
        return RemoteGlobalConfigManager.getInstance().getValue("VCMSDomain") +
                String.format(getChannelAffiliatesPath(), RemoteDestinationConfigManager.getInstance().getValue("Destination"), RemoteDestinationConfigManager.getInstance().getValue("Platform")) +
                "?$include=*";
    }

    public String getScheduleDataDateAsString(GregorianCalendar scheduleDate) {
        // Format the date in the calendar's own time zone
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
        // Formatting in the calendar's own time zone keeps the date the same as the calendar's
        // fields, even when the device zone differs.
        formatter.setTimeZone(scheduleDate.getTimeZone());
        return formatter.format(scheduleDate.getTime());
    }

    public String getScheduleDataURL(ChannelAffiliate channelAffiliate, GregorianCalendar scheduleDate)
    {
        String formattedDate = getScheduleDataDateAsString(scheduleDate);
        // The whole local day is requested, from 00:00:00 to 23:59:59, each with the offset of the
        // calendar's zone appended.
        return getScheduleDataURL(channelAffiliate, formattedDate + "T00:00:00" + Converters.getTimeZoneOffset(scheduleDate.getTimeZone()), formattedDate + "T23:59:59" + Converters.getTimeZoneOffset(scheduleDate.getTimeZone()));
    }

    public String getUpcomingScheduleDataURL(ChannelAffiliate channelAffiliate, GregorianCalendar scheduleDate, int lookaheadHours) {
        // Format dates in the calendar's own time zone
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
        formatter.setTimeZone(scheduleDate.getTimeZone());

        // Get the "now" schedule date value
        GregorianCalendar calendar = (GregorianCalendar)scheduleDate.clone();
        // The clone lets the lookahead be added without changing the caller's calendar. The hour,
        // minute and second come from calendar fields, which are in the same zone as the
        // formatter.
        String startingTime = formatter.format(calendar.getTime()) + "T" + getSafeCalendarValue(calendar, Calendar.HOUR_OF_DAY) + ":" + getSafeCalendarValue(calendar, Calendar.MINUTE) + ":" + getSafeCalendarValue(calendar, Calendar.SECOND);

        // Modify the calendar value to add the lookahead period
        calendar.add(Calendar.HOUR_OF_DAY, lookaheadHours);

        // The date is formatted after the add, so rolling past midnight moves it. For example,
        // 22:30:00 plus 3 hours gives the next day at 01:30:00.
        String endingTime = formatter.format(calendar.getTime()) + "T" + getSafeCalendarValue(calendar, Calendar.HOUR_OF_DAY) + ":" + getSafeCalendarValue(calendar, Calendar.MINUTE) + ":" + getSafeCalendarValue(calendar, Calendar.SECOND);

        // Both ends get the offset of the original calendar's zone.
        return getScheduleDataURL(channelAffiliate, startingTime + Converters.getTimeZoneOffset(scheduleDate.getTimeZone()), endingTime + Converters.getTimeZoneOffset(scheduleDate.getTimeZone()));
    }

    private String getSafeCalendarValue(GregorianCalendar scheduleDate, int field) {
        int numberPart = scheduleDate.get(field);
        // Zero-pads to two digits, so 7 becomes "07" and 23 stays "23".
        return (numberPart < 10) ? "0" + Integer.toString(numberPart) : Integer.toString(numberPart);
    }

    private String getScheduleDataURL(ChannelAffiliate channelAffiliate, String startDate, String endDate)
    {
        // The start and end times are URL-encoded, which escapes characters such as the ":" in the
        // times and any "+" in the offset. The channel code from the affiliate becomes one path
        // segment.
        return RemoteGlobalConfigManager.getInstance().getValue("VCMSDomain") +
                String.format(getChannelAffiliatesPath(), RemoteDestinationConfigManager.getInstance().getValue("Destination"), RemoteDestinationConfigManager.getInstance().getValue("Platform")) +
                "/" + channelAffiliate.getChannelCode() + "/schedules?StartTime=" + HelperMethods.urlEncode(startDate) + "&EndTime=" + HelperMethods.urlEncode(endDate);
    }

    private String getChannelAffiliatesPath()
    {
        return "/destinations/%1$s/platforms/%2$s/channelAffiliates";
    }

    public String getRelatedCollectionsUnderMediaUrl(long mediaId) {
        // A long formatted through %s prints the same digits as %d.
        return String.format(getVCMSEndpoint() + "/medias/%s/relatedCollections", mediaId);
    }

    public String getFeaturedSpaceFeedUrl() {
        // The spacego.featured_feed_url system property can replace the built-in feed URL.
        return System.getProperty("spacego.featured_feed_url", "https://www.broadcaster.example/Features/Promo-Space");
    }

    private String getContentRequestParameters() {
        return "?$include=[Name,Images,Season,Episode,Media,ContentPackages,Authentication,Desc,ShortDesc,BroadcastDate,Type,Genres,Keywords,Tags,BroadcastNetworks]";
    }

    private String getMediaRequestParameters() {
        return "?$include=[Name,DFPName,Images,Season,Episode,Media,ContentPackages,Authentication,Desc,ShortDesc,BroadcastDate,Type,Genres,ContainsSeasons,Tags,Frequency,DayPart,UsualAirTime,Owner,BroadcastNetworks]";
    }

    public String getNestedCollectionsTabsURLForNetwork (Network nw) {
        // The TABS type ignores the empty filter and page 0, so only the network's tab collection
        // ID matters.
        return this.getCollectionsURL(nw.getTabCollection(), CollectionsType.TABS, "", 0);
    }
}
