/*
 * Gson-mapped root of the app configuration. Each field is filled from the JSON key in its
 * SerializedName annotation. The getters hand back the nested setting objects and the message
 * table exactly as read, with no copies or defaults.
 */
package ca.zenvazo.lib.vidi.config.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class AppConfiguration implements Serializable {
    @SerializedName("Application")
    private ApplicationSettings applicationConfig;
    @SerializedName("System Admin")
    private SystemAdminConfiguration systemAdminConfig;
    @SerializedName("Product Owner")
    private ProductOwnerConfiguration productOwnerConfig;
    /**
     * Two-level map read straight from the "Messages" object; it stays null when that key is
     * absent from the JSON.
     */
    @SerializedName("Messages")
    private HashMap<String, HashMap<String, String>> allLanguageMessageHash;

    public ApplicationSettings getApplicationConfig() {
        return applicationConfig;
    }

    public SystemAdminConfiguration getSystemAdminConfig() {
        return systemAdminConfig;
    }

    public ProductOwnerConfiguration getProductOwnerConfig() {
        return productOwnerConfig;
    }

    public HashMap<String, HashMap<String, String>> getAllLanguageMessageHash() {
        return allLanguageMessageHash;
    }
}
