/*
 * Gson-mapped owner block; only its Name key is read, into ownerName.
 */
package ca.zenvazo.lib.vidi.capi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON class
 */
public class CapiOwner implements Serializable {

    @SerializedName("Name")
    public String ownerName;

}
