/*
 * Gson-mapped blackout block with an Allowed flag and an Image, used by content package
 * constraints.
 */
package ca.zenvazo.lib.vidi.capi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CapiBlackout implements Serializable {

    @SerializedName("Allowed")
    public boolean isAllowed;

    @SerializedName("Image")
    public CapiImage blackoutImage;

}
