/*
 * Gson target for one image, keyed "Type" and "Url"; both fields stay null when absent.
 */
package ca.zenvazo.lib.vidi.capi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON class; type is e.g. "thumbnail".
 */
public class CapiImage implements Serializable {

    @SerializedName("Type")
    public String type;

    @SerializedName("Url")
    public String url;

}
