/*
 * Gson target for a schedule response; the "Items" array fills items, which stays null when the
 * key is absent.
 */
package ca.zenvazo.lib.vidi.capi.affiliates;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON class: the shows of a channel affiliate in a time window, in start order.
 */
public class CapiChannelAffiliateSchedules {

    @SerializedName("Items")
    public List<CapiChannelAffiliateSchedule> items;

}
