/*
 * Gson-filled admin switches: an up-next flag stored as an int that counts as true only when it is
 * 1, and an application language string returned as read.
 */
package ca.zenvazo.lib.vidi.config.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemAdminConfiguration implements Serializable {
    @SerializedName("UpNextEnabled")
    private int isUpNextEnabled;
    @SerializedName("ApplicationLanguage")
    private String applicationLanguage;

    public boolean isUpNextEnabled() {
        return isUpNextEnabled == 1;
    }

    /**
     * Returns the raw string, null if the key is missing; it is not parsed into a language value
     * here.
     */
    public String getApplicationLanguage() {
        return applicationLanguage;
    }
}
