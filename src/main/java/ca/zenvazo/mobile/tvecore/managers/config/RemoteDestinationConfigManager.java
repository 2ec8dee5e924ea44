/*
 * Singleton that reads the Configuration -> DestinationConfiguration section of a remote JSON into
 * the inherited key/value store and into typed objects for ads, analytics, app rating and FAQ
 * lists. init first clears all state, then checks the version block, and returns early when a
 * forced update is needed. Otherwise it flattens fixed groups of keys, builds the ads and
 * analytics objects for the device form, hands networks to ContentManager, and finally reads the
 * text resources. A missing required section throws JSONException part way through, so sections
 * read before it stay stored. Getters fall back to placeholder objects whenever a typed
 * configuration was not built.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import android.content.Context;
import android.content.res.Resources;

import ca.zenvazo.mobile.tvecore.data.NameValuePair;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the configurations contained in the Destination Configuration JSON
 *
 */
public final class RemoteDestinationConfigManager extends BaseConfigManager {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(RemoteDestinationConfigManager.class);

    /**
     * Holds one inner list per FAQ group, in the order app, login, video. getFAQSection indexes
     * into this list, and it is cleared in place by clearValues.
     */
    private ArrayList<ArrayList<NameValuePair>> mFAQValues = new ArrayList<>();
    /**
     * The three configuration objects stay null until init reaches them. Their getters swap in the
     * EMPTY_ objects, so callers never receive null.
     */
    private AnalyticsConfiguration mAnalyticsConfiguration;
    private AdsConfiguration mAdsConfiguration;
    private BMAppRatingConfiguration mBMAppRatingConfiguration;

    /**
     * Both flags are set only by isVersionForceUpdateRequired and reset by clearValues.
     */
    private Boolean mVersionUpdateRecommended = false;
    /**
     * This is a boxed Boolean, but it is never null here, because it starts at false and
     * clearValues resets it to false.
     */
    private Boolean mVersionForceUpdate = false;

    /**
     * Built once with each manager. All string fields hold placeholder text equal to their own key
     * names.
     */
    private final AnalyticsConfiguration EMPTY_ANALYTICS_CONFIG = new AnalyticsConfiguration();
    private final AdsConfiguration EMPTY_ADS_CONFIG = new AdsConfiguration();
    private final BMAppRatingConfiguration EMPTY_BMAPP_RATING_CONFIG = new BMAppRatingConfiguration();

    /**
     * LazyLoader providing lazy on-demand singleton initialization.
     */
    private static class LazyLoader {
        /**
         * The holder class is only initialized on the first getInstance call, and JVM
         * class-initialization locking makes the instance get created exactly once.
         */
        private static final RemoteDestinationConfigManager INSTANCE = new RemoteDestinationConfigManager();
    }

    /**
     * Static getter for the manager
     *
     * @return the manager instance
     */
    public static RemoteDestinationConfigManager getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Initializes the manager with a remote JSON.
     *
     * @param root    data used to initialize the manager
     * @param context needed to determine the device form
     * @throws Resources.NotFoundException
     * @throws JSONException
     */
    public void init(JSONObject root, Context context) throws Resources.NotFoundException, JSONException {
        // Make sure manager is clean
        clearValues();

        // This check runs after clearValues, so a null root leaves the manager empty rather than
        // holding the previous configuration.
        if (root == null) {
            throw new JSONException("Root is null");
        }

        // Each lookup result is checked for null, and a null result is treated as a missing
        // section.
        JSONObject config = JSONCommonParser.getJSONObject(root, "Configuration");

        if (config == null) {
            throw new JSONException("Configuration is null");
        }

        JSONObject destinationConfig = JSONCommonParser.getJSONObject(config, "DestinationConfiguration");

        if (destinationConfig == null) {
            throw new JSONException("Configuration->DestinationConfiguration is null");
        }

        // The Version block is checked before anything else. On a forced update init stops here,
        // so the ads and analytics getters return placeholders, the FAQ list stays empty, no
        // networks are added and logValues is not called.
        if(isVersionForceUpdateRequired(context, destinationConfig)) {
            return;
        }

        // Each named group is flattened into the inherited key/value store.
        String[] configStrings = {"AIS", "Akamai", "Brands", "Chromecast", "Flags", "Axis", "Settings", "Urls", "WebViewExceptions"};
        for (String configString : configStrings) {
            JSONObject configJSON = JSONCommonParser.getJSONObject(destinationConfig, configString);

            // A missing group is only logged and does not stop init, unlike the required sections
            // below.
            if (configJSON == null) {
                LogUtils.LOGE(TAG, (new JSONException(String.format("%s is null", configString))).getMessage());
            }

            parseKeyValue(configJSON);
        }

        // Check device form so we know which ads configuration to utilize
        DeviceForm deviceForm = HelperMethods.getDeviceForm(context);

        // Init Ads config
        JSONObject adsConfig = JSONCommonParser.getJSONObject(destinationConfig, "Ads");
        // Ads is required. Throwing here leaves the key groups above already stored.
        if (adsConfig == null) {
            throw new JSONException("Ads is null");
        }
        // The device form picks the Phone or Tablet sub-object inside Ads.
        mAdsConfiguration = new AdsConfiguration(adsConfig, deviceForm);

        // Init analytics config
        JSONObject analyticsConfig = JSONCommonParser.getJSONObject(destinationConfig, "Analytics");
        if (analyticsConfig == null) {
            throw new JSONException("Analytics is null");
        }
        // A missing key inside Analytics makes the org.json getters throw JSONException, which
        // aborts init.
        mAnalyticsConfiguration = new AnalyticsConfiguration(analyticsConfig, deviceForm);

        // BMAppRating config
        try {
            // The rating block lives under Settings; a missing Settings or block gives null. A
            // non-numeric count throws NumberFormatException, uncaught here.
            JSONObject bmAppRatingConfig = JSONCommonParser.getJSONObject(JSONCommonParser.getJSONObject(destinationConfig, "Settings"), BMAppRatingConfiguration.NAME);
            // A missing rating block is not fatal. The null field makes
            // getBMAppRatingConfiguration return the defaults: 1 trigger event, 5 launches, 360
            // elapsed time, prompt disabled.
            if (bmAppRatingConfig == null) {
                LogUtils.LOGE(TAG, "BMAppRating is null, default values will be used.");
                mBMAppRatingConfiguration = null;
            } else {
                mBMAppRatingConfiguration = new BMAppRatingConfiguration(bmAppRatingConfig);
            }
        } catch (JSONException e) {
            // A JSONException from a missing field inside the rating block is caught here, so it
            // falls back to the defaults instead of aborting init.
            mBMAppRatingConfiguration = null;
            LogUtils.LOGE(TAG, "Failed to parse BMAppConfig, default values will be used.");
        }

        // Networks
        JSONArray networks = JSONCommonParser.getJSONArray(destinationConfig, "Networks");
        // Networks must be a non-empty array. An empty array is rejected the same way as a missing
        // one.
        if (networks == null || networks.length() == 0) {
            throw new JSONException("Networks is null or empty");
        }

        try {
			// Any exception from parsing or adding the networks is rewrapped as a JSONException
			// that keeps only the message, so callers of init only have to handle one exception
			// type.
			ContentManager.getInstance().addNetworks(Network.parseNetworksFromJSONArray(networks));
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }

        // Resources
        JSONObject resources = JSONCommonParser.getJSONObject(destinationConfig, "Resources");
        // Each of the four resource readers below throws when its own sub-section is missing.
        // Their order therefore decides which error is reported first.
        if (resources == null) {
            throw new JSONException("Resources is null");
        }

        // CopyText
        initRemoteResourcesCopyTextJSON(resources);

        // Messages
        initRemoteResourcesMessagesJSON(resources);

        // FAQ
        initRemoteResourcesFAQJSON(resources);

        // License (only checked for presence)
        initRemoteResourcesLicenseJSON(resources);

        // Only reached when every required section was parsed.
        logValues();
    }

    /**
     * Stores the Version keys, then compares LatestVersion and MinimumVersion against the fixed
     * "3.0" through Converters.shouldUpdate. The minimum check runs second, so when both hold,
     * force ends up true. For example, if only LatestVersion triggers, recommended is true, force
     * is false, false is returned and init goes on.
     */
    private Boolean isVersionForceUpdateRequired(Context context, JSONObject destinationConfig) throws JSONException {

        JSONObject version = JSONCommonParser.getJSONObject(destinationConfig, "Version");

        if (version == null) {
            throw new JSONException("Version is null");
        }

        // The version keys go into the same store that getValue reads just below.
        parseKeyValue(version);

        // getInstance() returns the same singleton as this.
        if(Converters.shouldUpdate(getInstance().getValue("LatestVersion"), "3.0")) {
            LogUtils.LOGD(TAG, "LatestVersion Update.  Recommended=true, Force=false");
            mVersionUpdateRecommended = true;
            mVersionForceUpdate = false;
        }

        if(Converters.shouldUpdate(getInstance().getValue("MinimumVersion"), "3.0")) {
            LogUtils.LOGD(TAG, "MinimumVersion Update.  Recommended=true, Force=true");
            mVersionUpdateRecommended = true;
            mVersionForceUpdate = true;
        }

        return mVersionForceUpdate;
    }

    /**
     * Meaningful only after init. It reads false before init and after clearValues.
     */
    public Boolean isUpdateRecommended() {
        return mVersionUpdateRecommended;
    }

    public Boolean isForceUpdateRequired() {
        return mVersionForceUpdate;
    }

    @Override
    protected void clearValues() {
        // The base key/value store is cleared first, then the fields this class owns.
        super.clearValues();

        mFAQValues.clear();
        // A chained assignment that resets both flags to false.
        mVersionUpdateRecommended = mVersionForceUpdate = false;
        mAnalyticsConfiguration = null;
        mAdsConfiguration = null;
        mBMAppRatingConfiguration = null;
    }

    /**
     * Processes json data for copy text
     *
     * @param resources json data to be parsed
     * @throws JSONException
     */
    private void initRemoteResourcesCopyTextJSON(JSONObject resources) throws JSONException {
        // CopyText is required. Only the three keys matched below are stored.
        JSONObject copyText = JSONCommonParser.getJSONObject(resources, "CopyText");
        if (copyText == null) {
            throw new JSONException("Resources->CopyText is null");
        }

        // Keys are matched case-insensitively but stored under fixed lower-case names; for
        // example, a JSON key "About" is stored as "Resources.CopyText.about". Any other key is
        // ignored.
        for (Iterator<String> it = copyText.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject keyValue = JSONCommonParser.getJSONObject(copyText, key);

            if (key.equalsIgnoreCase("about")) {
                parseLanguageKeyValue("Resources.CopyText.about", keyValue);
            } else if (key.equalsIgnoreCase("termsandconditions")) {
                parseLanguageKeyValue("Resources.CopyText.termsandconditions", keyValue);
            } else if (key.equalsIgnoreCase("privacypolicy")) {
                parseLanguageKeyValue("Resources.CopyText.privacypolicy", keyValue);
            }
        }
    }

    /**
     * Returns copy tex value
     *
     * @param key       name of the key in the copy text array
     * @return value for the requested key
     */
    public String getCopyTextValue(String key) {
        // Always reads the English value. The key must be the full stored name, such as
        // "Resources.CopyText.about".
        return getValue(key, "en");
    }

    /**
     * Processes json data for messages
     *
     * @param resources json data to be parsed
     * @throws JSONException
     */
    private void initRemoteResourcesMessagesJSON(JSONObject resources) throws JSONException {
        // The outer keys are iterated but left out of the stored key. Entries with the same inner
        // name under two outer keys are therefore written to the same "Resources.Messages.<name>"
        // key.
        JSONObject languages = JSONCommonParser.getJSONObject(resources, "Messages");
        if (languages == null) {
            throw new JSONException("Resources->Messages is null");
        }

        for (Iterator<String> it = languages.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject types = JSONCommonParser.getJSONObject(languages, key);

            for (Iterator<String> it2 = types.keys(); it2.hasNext(); ) {
                String key2 = it2.next();
                JSONObject keyValue = JSONCommonParser.getJSONObject(types, key2);

                parseLanguageKeyValue(String.format("%s.%s", "Resources.Messages", key2), keyValue);
            }
        }
    }

    /**
     * Returns message value.  Each message may contain placeholders, in which case they
     * will be replaced with the supplied args
     *
     * @param key       name of the key in the messages array
     * @param args      strings for placeholders contained in the message
     * @return value for the requested key
     */
    public String getMessageValue(String key, String... args) {
        // Builds "Resources.Messages.<key>", reads the English text and fills its placeholders
        // with String.format. For example, stored text "Failed: %s" with the argument "x" gives
        // "Failed: x". Extra arguments are ignored, and too few throw
        // MissingFormatArgumentException.
        return String.format(getValue(String.format("%s.%s", "Resources.Messages", key), "en"), (Object[]) args);
    }

    /**
     * Processes json data for FAQs
     *
     * @param resources json data to be parsed
     * @throws JSONException
     */
    private void initRemoteResourcesFAQJSON(JSONObject resources) throws JSONException {
        JSONObject languages = JSONCommonParser.getJSONObject(resources, "FAQ");
        if (languages == null) {
            throw new JSONException("Resources->FAQ is null");
        }

        // Only the English FAQ groups are read.
        JSONObject groups = JSONCommonParser.getJSONObject(languages, "en");

        int i = 0;
        // Exactly three lists are added, one per fixed group, so after a full init the indexes are
        // 0 = app, 1 = login, 2 = video. A group without an item array still gets an empty list,
        // which keeps i aligned with the list just added.
        for (String group : new String[] {"app", "login", "video"}) {
            JSONObject faq = JSONCommonParser.getJSONObject(groups, group);
            JSONArray items = JSONCommonParser.getJSONArray(faq, "item");
            mFAQValues.add(new ArrayList<NameValuePair>());
            if (items != null) {
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // Each item becomes a question/answer pair, taken from "q" and "a".
                    mFAQValues.get(i).add(new NameValuePair(JSONCommonParser.getString(item, "q"), JSONCommonParser.getString(item, "a")));
                }
            }
            i++;
        }
    }

    /**
     * Returns specified faq section
     *
     * @param index     index of the faq section
     * @return faq section
     */
    public ArrayList<NameValuePair> getFAQSection(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList. Before init,
        // or after the forced-update return, the size is 0.
        return mFAQValues.get(index);
    }

    /**
     * Returns the number of FAQ sections available
     *
     * @return number of FAQ sections
     */
    public int getNumFAQSections() {
        // Returns 3 after a full init and 0 otherwise.
        return mFAQValues.size();
    }

    /**
     * Only checks that the license section is present
     *
     * @param resources
     * @throws JSONException
     */
    private void initRemoteResourcesLicenseJSON(JSONObject resources) throws JSONException {
        // Only the presence of License is checked. Its contents are not read.
        JSONObject license = JSONCommonParser.getJSONObject(resources, "License");
        if (license == null) {
            throw new JSONException("Resources->License is null");
        }
    }

    @Override
    protected void logValues() {
        super.logValues();

        // Logs every question/answer pair together with its group index.
        for (int i = 0; i < mFAQValues.size(); i++) {
            for (NameValuePair nameValuePair : mFAQValues.get(i)) {
                LogUtils.LOGD(TAG, String.format("mFAQValues[%d][%s] = %s]", i, nameValuePair.first, nameValuePair.second));
            }
        }
    }

    public AnalyticsConfiguration getAnalyticsConfiguration() {
        // Returns the placeholder object when Analytics was not parsed.
        return mAnalyticsConfiguration == null ? EMPTY_ANALYTICS_CONFIG : this.mAnalyticsConfiguration;
    }

    public AdsConfiguration getAdsConfiguration() {
        return mAdsConfiguration == null ? EMPTY_ADS_CONFIG : mAdsConfiguration;
    }

    public final BMAppRatingConfiguration getBMAppRatingConfiguration() {
        return mBMAppRatingConfiguration == null ? EMPTY_BMAPP_RATING_CONFIG : mBMAppRatingConfiguration;
    }

    /**
     * Defines the analytics part of the brand configuration
     */
    public class AnalyticsConfiguration {

        /**
         * Read from "AppName".
         */
        public final String appName;

        public final PublishFlow publishFlow;

        public final Omniture omniture;

        public final GoogleAnalytics googleAnalytics;

        public final Krux krux;

        public final Conviva conviva;

        /**
         * Every sub-object is required, and a missing key throws JSONException out of init. The
         * constructors are private and the class is an inner class, so only this manager creates
         * instances.
         */
        private AnalyticsConfiguration(JSONObject json, DeviceForm deviceForm) throws JSONException {
            this.appName = json.getString("AppName");
            this.publishFlow = new PublishFlow(json.getJSONObject("PublishFlow"));
            this.omniture = new Omniture(json.getJSONObject("Omniture"));
            this.googleAnalytics = new GoogleAnalytics(json.getJSONObject("GoogleAnalytics"), deviceForm);
            this.krux = new Krux(json.getJSONObject("Krux"));
            this.conviva = new Conviva(json.getJSONObject("Conviva"));
        }

        /**
         * Placeholder constructor used only for EMPTY_ANALYTICS_CONFIG. Its text values echo the
         * key names.
         */
        private AnalyticsConfiguration() {
            this.appName = "appName";
            this.publishFlow = new PublishFlow();
            this.omniture = new Omniture();
            this.googleAnalytics = new GoogleAnalytics();
            this.krux = new Krux();
            this.conviva = new Conviva();
        }

        public class PublishFlow {

            public final String partnerName;

            public final String customername;

            /**
             * Both names are required strings.
             */
            private PublishFlow(JSONObject json) throws JSONException {
                this.partnerName = json.getString("PartnerName");
                this.customername = json.getString("CustomerName");
            }

            private PublishFlow() {
                this.partnerName = "PartnerName";
                this.customername = "CustomerName";
            }
        }

        public class Omniture {

            public final String server;

            public final String suite;

            private Omniture(JSONObject json) throws JSONException {
                // Both values are required strings.
                this.server = json.getString("Server");
                this.suite = json.getString("Suite");
            }

            private Omniture() {
                this.server = "Server";
                this.suite = "Suite";
            }
        }

        public class GoogleAnalytics {

            public final String trackingId;

            private GoogleAnalytics(JSONObject json, DeviceForm deviceForm) throws JSONException {
                // Only Phone reads PhoneTracking. Every other device form uses TabletTracking.
                switch (deviceForm) {
                    case Phone:
                        this.trackingId = json.getString("PhoneTracking");
                        break;
                    default:
                        this.trackingId = json.getString("TabletTracking");
                        break;
                }
            }

            private GoogleAnalytics() {
                this.trackingId = "trackingId";
            }
        }

        public class Krux {

            public final String kruxId;

            private Krux(JSONObject json) throws JSONException {
                // Read from the "KruxID" key.
                this.kruxId = json.getString("KruxID");
            }

            private Krux() {
                this.kruxId = "kruxId";
            }
        }

        public class Conviva {

            public final boolean isEnabled;

            public final boolean isInProduction;

            private Conviva(JSONObject json) throws JSONException {
                // org.json getBoolean accepts a JSON boolean or the strings "true"/"false", and
                // throws on anything else.
                this.isEnabled = json.getBoolean("Enabled");
                this.isInProduction = json.getBoolean("Production");
            }

            /**
             * In the placeholder, Conviva is both disabled and not in production.
             */
            private Conviva() {
                this.isEnabled = false;
                this.isInProduction = false;
            }
        }
    }

    /**
     * Defines the ads portion of the brand configuration
     */
    public class AdsConfiguration {

        public final String videoPlayerIMAAdCMSID;

        public final String baseAdTag;

        public final String splashAdTag;

        public final String videoPlayerAdTag;

        public final String videoPlayerLiveAdTag;

        /**
         * The CMS id is read from the top level of Ads, while the four tags come from the "Phone"
         * sub-object for phones or the "Tablet" sub-object for any other form.
         */
        public AdsConfiguration(JSONObject json, DeviceForm deviceForm) throws JSONException {
            this.videoPlayerIMAAdCMSID = json.getString("VideoPlayerIMAAdCMSID");

            String deviceString = deviceForm == DeviceForm.Phone ? "Phone" : "Tablet";
            JSONObject deviceJson = json.getJSONObject(deviceString);
            this.baseAdTag = deviceJson.getString("BaseAdTag");
            this.splashAdTag = deviceJson.getString("SplashAdTag");
            this.videoPlayerAdTag = deviceJson.getString("VideoPlayerAdTag");
            this.videoPlayerLiveAdTag = deviceJson.getString("VideoPlayerLiveAdTag");
        }

        /**
         * Placeholder tags equal to their key names, used by EMPTY_ADS_CONFIG.
         */
        public AdsConfiguration() {
            this.videoPlayerIMAAdCMSID = "VideoPlayerIMAAdCMSID";
            this.baseAdTag = "BaseAdTag";
            this.splashAdTag = "SplashAdTag";
            this.videoPlayerAdTag = "VideoPlayerAdTag";
            this.videoPlayerLiveAdTag = "VideoPlayerLiveAdTag";
        }
    }

    /**
     * App-rating thresholds, read from the BMAppRating block under Settings.
     */
    public final class BMAppRatingConfiguration {
        // Minimum number of trigger events.
        private final int mMinNumberOfTriggerEvents;

        // Minimum number of app launches.
        private final int mMinNumOfAppLaunches;

        // Minimum Elapsed Time
        private final long mMinElapseTime;

        // To disable app rating prompt.
        private final boolean mDisablePrompt;

        /**
         * Key looked up under Settings in init.
         */
        private static final String NAME = "BMAppRating";

        /**
         * Defaults used whenever the rating block is missing or fails with a JSONException.
         */
        BMAppRatingConfiguration(){
            mMinNumberOfTriggerEvents = 1;
            mMinNumOfAppLaunches = 5;
            mMinElapseTime = 360;
            mDisablePrompt = true;
        }

        BMAppRatingConfiguration(JSONObject json) throws JSONException, NumberFormatException {
            // The counts are stored in the JSON as strings and parsed; for example, "5" becomes 5.
            // disablePrompt is read as a boolean.
            this.mMinNumberOfTriggerEvents = Integer.parseInt(json.getString("minNumberOfTriggerEvents"));
            this.mMinNumOfAppLaunches = Integer.parseInt(json.getString("minNumberOfAppLaunches"));
            this.mMinElapseTime = Long.parseLong(json.getString("minElapseTime"));
            this.mDisablePrompt = json.getBoolean("disablePrompt");
        }

        public final int getMinNumberOfTriggerEvents() {
            return mMinNumberOfTriggerEvents;
        }

        public final int getMinNumOfAppLaunches() {
            return mMinNumOfAppLaunches;
        }

        /**
         * Returns the configured elapsed-time value, which defaults to 360.
         */
        public final long getMinElapseTime() {
            return mMinElapseTime;
        }
    }
}
