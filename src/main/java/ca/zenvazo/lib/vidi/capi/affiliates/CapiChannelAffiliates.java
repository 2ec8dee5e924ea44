/*
 * Gson target for an affiliates response; items stays null when "Items" is absent.
 */
package ca.zenvazo.lib.vidi.capi.affiliates;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON class: the channel affiliates of the destination.
 */
public class CapiChannelAffiliates {

    @SerializedName("Items")
    public List<CapiChannelAffiliate> items;

}
