/*
 * Content API media: adds the "Type" and "DFPName" keys to the inherited Id and Name.
 */
package ca.zenvazo.lib.vidi.capi.medias;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;

import com.google.gson.annotations.SerializedName;

/**
 * JSON class
 */
public class CapiMedia extends AbstractCapiItem {

    @SerializedName("Type")
    public String type;

    @SerializedName("DFPName")
    public String dfpName;

}
