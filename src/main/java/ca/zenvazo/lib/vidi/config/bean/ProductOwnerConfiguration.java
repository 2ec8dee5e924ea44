/*
 * Gson-filled settings for location, video heartbeat, several third-party services and a brand
 * name. Each on/off switch is read from JSON as an int and exposed through an is...Enabled method
 * that tests for exactly 1. String settings are returned as read, so they are null when their key
 * is missing.
 */
package ca.zenvazo.lib.vidi.config.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductOwnerConfiguration implements Serializable {
    /**
     * Flags are ints rather than booleans, so the JSON carries numbers here, and any value other
     * than 1 means off.
     */
    @SerializedName("LocationServices")
    private int isLocationEnabled;
    @SerializedName("VideoHeartbeatEnabled")
    private int videoHeartbeatEnabled;
    @SerializedName("KruxEnabled")
    private int isKruxEnabled;
    @SerializedName("KruxId")
    private String kruxId;
    @SerializedName("ConvivaEnabled")
    private int isConvivaEnabled;
    @SerializedName("ConvivaProdKey")
    private String convivaProdKey;
    @SerializedName("ConvivaTestKey")
    private String convivaTestKey;
    @SerializedName("ConvivaGatewayUrl")
    private String convivaUrl;
    @SerializedName("MoatEnabled")
    private int isMoatEnabled;
    @SerializedName("MoatPartnerCode")
    private String moatPartnerCode;
    @SerializedName("OmnitureEnabled")
    private int isOmnitureEnabled;
    @SerializedName("OmnitureChannel")
    private String omnitureChannel;
    @SerializedName("OmnitureServer")
    private String omnitureServer;
    @SerializedName("OmnitureVideoPlayerName")
    private String omnitureVideoPlayerName;
    @SerializedName("OmniturePhoneTrackingId")
    private String omniturePhoneTrackingId;
    @SerializedName("OmnitureTabletTrackingId")
    private String omnitureTabletTrackingId;
    @SerializedName("ComScoreEnabled")
    private int isComScoreEnabled;
    @SerializedName("ComscoreId")
    private String comscoreId;
    /**
     * The JSON key and the getter name differ for this field, so search by the key when tracing
     * where the value comes from.
     */
    @SerializedName("ComscoreSecret")
    private String comscoreServerKey;
    @SerializedName("BrandName")
    private String brandName;

    /**
     * A missing key leaves the int at 0, so every switch stays off unless the JSON sets it to
     * exactly 1.
     */
    public boolean isLocationEnabled() {
        return isLocationEnabled == 1;
    }

    public boolean isVideoHeartbeatEnabled() {
        return videoHeartbeatEnabled == 1;
    }

    public boolean isKruxEnabled() {
        return isKruxEnabled == 1;
    }

    public boolean isMoatEnabled() {
        return isMoatEnabled == 1;
    }

    public boolean isOmnitureEnabled() {
        return isOmnitureEnabled == 1;
    }

    public boolean isComScoreEnabled() {
        return isComScoreEnabled == 1;
    }

    public boolean isConvivaEnabled() {
        return isConvivaEnabled == 1;
    }

    public String getKruxId() {
        return kruxId;
    }

    /**
     * Both the production and test keys are kept. This class does not choose between them, so each
     * getter returns its value unchanged.
     */
    public String getConvivaProdKey() {
        return convivaProdKey;
    }

    public String getConvivaTestKey() {
        return convivaTestKey;
    }

    public String getConvivaUrl() {
        return convivaUrl;
    }

    public String getMoatPartnerCode() {
        return moatPartnerCode;
    }

    public String getOmnitureServer() {
        return omnitureServer;
    }

    public String getOmnitureChannel() {
        return omnitureChannel;
    }

    public String getOmnitureVideoPlayerName() {
        return omnitureVideoPlayerName;
    }

    /**
     * The phone and tablet IDs are stored separately, and nothing here picks one by device type.
     */
    public String getOmniturePhoneTrackingId() {
        return omniturePhoneTrackingId;
    }

    public String getOmnitureTabletTrackingId() {
        return omnitureTabletTrackingId;
    }

    public String getComscoreId() {
        return comscoreId;
    }

    public String getComscoreServerKey() {
        return comscoreServerKey;
    }

    public String getBrandName() {
        return brandName;
    }
}
