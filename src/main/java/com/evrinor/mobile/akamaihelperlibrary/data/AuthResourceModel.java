/*
 * Holds the authorization result for one resource, parsed from JSON, keeping the raw object
 * alongside the resource code, authorization flag and expiry. Fields parsed before a failed lookup
 * keep their values; the rest keep the defaults declared below.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import android.util.Log;

import org.json.JSONObject;

public class AuthResourceModel {
    private final JSONObject rawJson;
    private String platformId = null;
    private JSONObject jsigBlock = null;
    private String resourceCode = null;
    private String securityToken = null;
    private String message = null;
    private boolean isAuthorized = false;
    private long expires = 0;
    private long serverTime = 0;

    public AuthResourceModel(JSONObject authJSON){
        rawJson = authJSON;

        try{
            // Any missing required key stops parsing here and is logged, so a reply without
            // "authorization" reads as unauthorized with expires 0.
            platformId = authJSON.getString("platform_id");
            jsigBlock = authJSON.getJSONObject("jsig_block");
            resourceCode = authJSON.getString("resource");
            securityToken = authJSON.getString("security_token");
            // "message" is optional and becomes an empty string when absent, never null once this
            // line runs.
            message = authJSON.has("message") ? authJSON.getString("message") : "";
            isAuthorized = authJSON.getBoolean("authorization");
            expires = authJSON.getLong("expires");
            serverTime = authJSON.getLong("servertime");
        }catch (Exception e){
            Log.e("AuthResourceModel","Failed To Generate AuthResourceModel: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /** Returns the "expires" value of this token, or 0 if it could not be parsed.
     *
     * @return the expiry timestamp as given by the server
     */
    public long getExpires() {
        return expires;
    }
}
