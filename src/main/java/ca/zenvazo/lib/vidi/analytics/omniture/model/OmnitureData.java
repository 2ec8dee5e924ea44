/*
 * Carries the values for one Omniture tracking call. The constructor hands eVar28 to AnalyticsData
 * along with a null, and keeps the other five in private fields. Only getters expose those fields,
 * so they cannot change after construction.
 */
package ca.zenvazo.lib.vidi.analytics.omniture.model;

import ca.zenvazo.lib.shared.analytics.data.AnalyticsData;

/**
 * The type Omniture data - Wrapper object containing data items used for Omniture tracking.
 */
public class OmnitureData extends AnalyticsData {
    private String channel;
    private String playerName;
    private String phoneId;
    private String tabletId;
    private String brandName;

    public String getChannel() {
        return channel;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getTabletId() {
        return tabletId;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * Arguments map by position: eVar31 becomes channel, and eVar36 becomes brandName.
     */
    public OmnitureData(String eVar28, String eVar31, String eVar32, String eVar34, String eVar35, String eVar36) {
        super(null, eVar28);
        this.channel = eVar31;
        this.playerName = eVar32;
        this.phoneId = eVar34;
        this.tabletId = eVar35;
        this.brandName = eVar36;
    }
}
