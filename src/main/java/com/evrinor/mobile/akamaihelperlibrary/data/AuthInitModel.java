/*
 * Parses an auth-init JSON reply into an authenticated flag, an optional aisuid and an optional
 * "idps" map, which parseIDPS turns into a list of IdentityProvider entries. The BDU name and logo
 * getters read the first entry of that list, returning null when the list is absent or empty.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInitModel {
    private JSONObject rawJson;
    private boolean  authenticated;
    private List<IdentityProvider> idps;

    private String aisUID;


    public AuthInitModel(JSONObject attributeJSON){
        try{
            rawJson = attributeJSON;
            // If "authenticated" is missing, the exception skips both optional lookups, leaving
            // authenticated false and aisUID and idps null.
            authenticated = attributeJSON.getBoolean("authenticated");
            aisUID = attributeJSON.has("aisuid") ? attributeJSON.getString("aisuid") : null;
            idps = attributeJSON.has("idps") ? parseIDPS(attributeJSON.getJSONObject("idps")) : null;
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getAisUID() {
        return aisUID;
    }

    public String getBDUName() {
        // The first entry is the first one parseIDPS added, which follows the key iteration order
        // of the "idps" object.
        if(idps != null && idps.size() > 0){
            return idps.get(0).name;
        }
        return null;
    }

    public String getBDULogoUrl() {
        if(idps != null && idps.size() > 0){
            return idps.get(0).fullLogo;
        }
        return null;
    }

    /**
     * Builds one IdentityProvider per key, ignoring the key text itself; url, display_name and
     * name are required and any missing one throws out of the whole parse, leaving idps null.
     */
    private static List<IdentityProvider> parseIDPS(JSONObject idpsJson) throws JSONException {
        if(idpsJson == null){
            return null;
        }

        List<IdentityProvider> idpsList = new ArrayList<>();
        Iterator<String> keys = idpsJson.keys();
        while (keys.hasNext()){
            IdentityProvider idp = new IdentityProvider();
            String key = keys.next();
            JSONObject idpObj = idpsJson.getJSONObject(key);
            idp.url = idpObj.getString("url");
            JSONObject logos = idpObj.has("logos") ? idpObj.getJSONObject("logos") :null;
            if(logos != null){
                // A "logos" object is optional, but when present its "full" key is required;
                // without logos fullLogo stays null.
                idp.fullLogo = logos.getString("full");
            }
            idp.displayName = idpObj.getString("display_name");
            idp.name = idpObj.getString("name");
            idpsList.add(idp);
        }
        return idpsList;
    }
}
