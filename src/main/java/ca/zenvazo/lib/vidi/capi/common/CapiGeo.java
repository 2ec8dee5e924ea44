/*
 * Gson-mapped Geo constraint holding one Allowed flag, which stays false when the key is absent.
 */
package ca.zenvazo.lib.vidi.capi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CapiGeo implements Serializable {

    @SerializedName("Allowed")
    public boolean isAllowed;

}
