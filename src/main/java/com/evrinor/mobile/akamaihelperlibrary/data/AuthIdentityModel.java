/*
 * Keeps the full identity-model JSON and builds an Identity from its nested "identity" object,
 * exposing both.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthIdentityModel {
    private JSONObject rawJson;
    private Identity identity;

    public AuthIdentityModel(JSONObject identityModelJSON){
        try{
            // rawJson is set before the nested lookup, so it survives a missing "identity" key
            // while identity stays null.
            rawJson = identityModelJSON;
            identity = new Identity(identityModelJSON.getJSONObject("identity"));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public Identity getIdentity() {
        return identity;
    }

    public JSONObject getJson() {
        return rawJson;
    }
}
