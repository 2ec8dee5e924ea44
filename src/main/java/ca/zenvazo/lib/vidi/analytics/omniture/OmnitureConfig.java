/*
 * Turns an Omniture analytics data object into a configured OmnitureAnalyticsComponent. getPlugin
 * checks the data type and the required URL and channel, then picks the tablet or phone tracking
 * ID for the device. It passes the values through the nested Builder, whose build validates five
 * mandatory strings before the constructor copies every builder field. The resulting config is
 * handed, together with a new empty OmnitureSessionInfo, to the component.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

import android.content.Context;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;
import ca.zenvazo.lib.shared.analytics.plugin.AnalyticsComponent;
import ca.zenvazo.lib.shared.exception.BMIllegalStateException;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.vidi.analytics.omniture.model.OmnitureData;

public class OmnitureConfig {

    /**
     * Fields are package-private and set only by the Builder constructor, so code in this package
     * reads them directly once built.
     */
    String trackingId;
    String trackingServer;
    String appVersion;
    String analyticsChannel;
    String analyticsVideoPlayerName;
    String videoError;
    String analyticsVod;
    String analyticsVideoPlayer;
    String analyticsVideo;
    String whereWatching;
    String brandAndPlatform;
    boolean useSsl;
    boolean enableDebugLogin;

    /**
     * Leaves every field at its Java default: null strings and false flags.
     */
    OmnitureConfig() {
        // Nothing to initialize.
    }

    OmnitureConfig(final Builder builder){
        trackingId = builder.trackingId;
        trackingServer = builder.trackingServer;
        appVersion = builder.appVersion;
        analyticsChannel = builder.analyticsChannel;
        analyticsVideoPlayerName = builder.analyticsVideoPlayerName;
        videoError = builder.videoError;
        analyticsVod = builder.analyticsVod;
        brandAndPlatform = builder.brandAndPlatform;
        analyticsVideoPlayer = builder.analyticsVideoPlayer;
        analyticsVideo = builder.analyticsVideo;
        whereWatching = builder.whereWatching;
        useSsl = builder.useSsl;
        enableDebugLogin = builder.enableDebugLogin;
    }

    /**
     * Returns null when data is not OmnitureData or its URL or channel is empty; otherwise it
     * builds a config and wraps it in a component.
     */
    public AnalyticsComponent getPlugin(Context context, AnalyticsData data){
        if (data instanceof OmnitureData) {
            OmnitureData concrData = (OmnitureData) data;
            if (TextUtils.isEmpty(concrData.getUrl()) || TextUtils.isEmpty(concrData.getChannel())
            ) {
                return null;
            } else {
                // Tablets use the tablet ID and other devices the phone ID, so one data object
                // serves both form factors.
                final String trackingId =
                        isTablet(context) ? concrData.getTabletId() : concrData.getPhoneId();
                // Only URL and channel are checked above, so an empty chosen ID, app version or
                // player name makes build throw BMIllegalStateException here instead of returning
                // null.
                OmnitureConfig config = new OmnitureConfig.Builder()
                        // Setting up the tracking ID.
                        .trackingId(trackingId)
                        // Setting up the tracking server.
                        .trackingServer(concrData.getUrl())
                        // Setting up the application version.
                        .appVersion(ApplicationUtil.getAppVersion(context))
                        // Setting up the channel name.
                        .analyticsChannel(concrData.getChannel())
                        // Setting up the analytics Video Player.
                        .analyticsVideoPlayerName(concrData.getPlayerName())
                        // Setting up the brand and platform value.
                        .brandAndPlatform(concrData.getBrandName())
                        .build();
                return new OmnitureAnalyticsComponent(context, config, new OmnitureSessionInfo());
            }
        }
        return null;
    }


    private boolean isTablet(final Context context) {
        return ApplicationUtil.isTablet(context);
    }

    /**
     * Collects values through fluent setters that each return this; strings left unset stay null,
     * which the mandatory checks reject.
     */
    public static final class Builder {
        private String trackingId;
        private String trackingServer;
        private String appVersion;
        private String analyticsChannel;
        private String analyticsVideoPlayerName;
        /**
         * The fields from videoError to enableDebugLogin start with defaults, and all but
         * brandAndPlatform lack a setter, so they reach the config unchanged; getPlugin replaces
         * the "Android" default with the brand name.
         */
        private String videoError = "videoError";
        private String analyticsVideo = "video";
        private String whereWatching = "device";
        private String analyticsVod = "VOD";
        private String analyticsVideoPlayer = "Shows";
        private String brandAndPlatform = "Android";
        private boolean useSsl = false;
        private boolean enableDebugLogin = false;


        public Builder() {
            // Empty constructor.
        }

        /**
         * Checks run in field order and stop at the first empty value, so the exception names only
         * that field; e.g. with trackingId set and trackingServer null, it is built with
         * "trackingServer".
         */
        public OmnitureConfig build() throws BMIllegalStateException {
            // Checking mandatory parameters.
            checkMandatoryStringField(trackingId, "trackingId");
            checkMandatoryStringField(trackingServer, "trackingServer");
            checkMandatoryStringField(appVersion, "appVersion");
            checkMandatoryStringField(analyticsChannel, "analyticsChannel");
            checkMandatoryStringField(analyticsVideoPlayerName, "analyticsVideoPlayerName");
            return new OmnitureConfig(this);
        }


        private void checkMandatoryStringField(final String parameter, final String parameterName)
                throws
                BMIllegalStateException {
            // TextUtils.isEmpty treats both null and a zero-length string as missing.
            if (TextUtils.isEmpty(parameter)) {
                throw new BMIllegalStateException(parameterName);
            }
        }



        public Builder trackingId(final String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        public Builder trackingServer(final String trackingServer) {
            this.trackingServer = trackingServer;
            return this;
        }

        public Builder appVersion(final String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder analyticsChannel(final String analyticsChannel) {
            this.analyticsChannel = analyticsChannel;
            return this;
        }

        public Builder brandAndPlatform(String brandAndPlatform) {
            this.brandAndPlatform = brandAndPlatform;
            return this;
        }

        public Builder analyticsVideoPlayerName(String analyticsVideoPlayerName){
            this.analyticsVideoPlayerName = analyticsVideoPlayerName;
            return  this;
        }

    }
}
