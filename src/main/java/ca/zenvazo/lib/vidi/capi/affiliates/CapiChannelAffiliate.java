/*
 * Describes one channel affiliate that Gson decodes from a Content API response using capitalized
 * JSON names. Its nested Content object carries only an id.
 */
package ca.zenvazo.lib.vidi.capi.affiliates;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;

import com.google.gson.annotations.SerializedName;

public class CapiChannelAffiliate extends AbstractCapiItem {
    /**
     * Null is not a compile-time constant, so reads of these final fields are not inlined and see
     * whatever Gson writes reflectively.
     */
    @SerializedName("Code") public final String code = null;
    @SerializedName("Channel") public final String channel = null;
    @SerializedName("TimeZoneName") public final String timeZoneName = null;
    @SerializedName("TimeZoneOffset") public final String timeZoneOffset = null;
    @SerializedName("Content") public final Content content = null;

    /**
     * Private, so only Gson's reflection creates instances.
     */
    private CapiChannelAffiliate() {
        // should never be initialized directly.  Instances are Gson deserialized.
    }

    /**
     * The parent's text is appended after the closing brace.
     */
    @Override
    public String toString() {
        return "CapiChannelAffiliate{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", channel='" + channel + '\'' +
                ", timeZoneName='" + timeZoneName + '\'' +
                ", timeZoneOffset='" + timeZoneOffset + '\'' +
                '}' + super.toString();
    }

    public static class Content {
        @SerializedName("Id") public String id;

        @Override
        public String toString() {
            return "Content{" +
                    "id='" + id + '\'' +
                    '}';
        }
    }
}
