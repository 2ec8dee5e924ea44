/*
 * Holds the BDU provider block of authentication data, built only through the static from factory
 * backed by a private constructor. All four string fields are required.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BmAuthenticationBDU{
    // ================================================================================================================================
    // Static Methods
    // ================================================================================================================================
    public static BmAuthenticationBDU from(JSONObject source) throws JSONException {
        // Passes any JSONException up instead of catching it as Attribute and Identity do, so
        // AuthenticationData's parse fails as a whole.
        return new BmAuthenticationBDU(source);
    }

    // ================================================================================================================================
    // Fields
    // ================================================================================================================================

    private final String mDisplayName;
    private final String mLogoUrl;
    private final String mName;
    private final String mURN;

    // ================================================================================================================================
    // Constructors
    // ================================================================================================================================
    private BmAuthenticationBDU(JSONObject source) throws JSONException {
        super();
        // Keys here are camelCase ("displayName", "logo"), unlike the snake_case "display_name"
        // that parseIDPS reads for identity providers.
        mDisplayName = source.getString("displayName");
        mLogoUrl = source.getString("logo");
        mName = source.getString("name");
        mURN = source.getString("urn");
    }
}
