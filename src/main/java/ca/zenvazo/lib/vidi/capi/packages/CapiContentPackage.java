/*
 * Maps one content package: its description, duration, images, playback constraints, caption flag,
 * manifest host, revenue share entries, prompt timing values and ad rules. Gson creates it through
 * the private constructor and then sets each field whose key is present, so absent keys keep the
 * null, 0 or false assigned there. Constraints groups the Authentication, Geo and Blackouts blocks
 * from the shared common classes, and AdRules holds the TimeLine entries.
 */
package ca.zenvazo.lib.vidi.capi.packages;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;
import ca.zenvazo.lib.vidi.capi.common.CapiAuthentication;
import ca.zenvazo.lib.vidi.capi.common.CapiBlackout;
import ca.zenvazo.lib.vidi.capi.common.CapiGeo;
import ca.zenvazo.lib.vidi.capi.common.CapiImage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * JSON class
 */
public class CapiContentPackage extends AbstractCapiItem {

    @SerializedName("Desc")
    public final String desc = null;

    @SerializedName("Duration")
    public final double duration;

    @SerializedName("Images")
    public final List<CapiImage> images = null;

    @SerializedName("Constraints")
    public final Constraints constraints;

    @SerializedName("HasClosedCaptions")
    public final boolean has_closed_captions;

    @SerializedName("ManifestHost")
    public final String manifestHost;

    @SerializedName("RevShare")
    public final List<RevShare> revShare;

    @SerializedName("PromptTime")
    public final int promptTime;

    @SerializedName("EndCreditOffset")
    public final int endCreditOffset;

    @SerializedName("PromptLength")
    public final int promptLength;

    @SerializedName("AdRules")
    public final AdRules adRules;

    /**
     * The defaults are set here rather than at the declarations, so that finals such as duration
     * and promptTime are not constant-folded and the values Gson writes by reflection are the ones
     * that are read.
     */
    private CapiContentPackage() {
        duration = 0;
        constraints = null;
        has_closed_captions = false;
        manifestHost = null;
        revShare = null;
        promptTime = 0;
        endCreditOffset = 0;
        promptLength = 0;
        adRules = null;
    }

    /**
     * Groups the three constraint blocks; any block missing from the JSON stays null, so readers
     * must check each one before use.
     */
    public static class Constraints implements Serializable {

        @SerializedName("Authentication")
        public final CapiAuthentication auth = null;

        @SerializedName("Geo")
        public final CapiGeo geo = null;

        @SerializedName("Blackouts")
        public final CapiBlackout blackout = null;

        private Constraints() {}
    }

    public static class RevShare implements Serializable{

        @SerializedName("RevShareCode")
        public String revShareCode;

        @SerializedName("IsExclusive")
        public boolean isExclusive;

    }

    /**
     * A null timeLines means the AdRules object had no TimeLine key.
     */
    public static class AdRules implements Serializable{
        @SerializedName("TimeLine")
        public List<TimeLine> timeLines;
    }

    /**
     * Each entry carries a Type string and a Duration number taken directly from the JSON, with no
     * check on either value.
     */
    public static class TimeLine implements Serializable{
        @SerializedName("Type")
        public String type;

        @SerializedName("Duration")
        public double duration;

    }

}
