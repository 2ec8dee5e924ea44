/*
 * Parses an array of per-resource authorization tokens into a list, one token per element, through
 * a private per-object factory and constructor. Every field except the message is required; a
 * missing key or a non-object element throws JSONException out of the list factory, discarding the
 * tokens already parsed. Each token keeps its raw JSON object.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BmAuthenticationResourceToken {
    // ================================================================================================================================
    // Static Methods
    // ================================================================================================================================
    public static List<BmAuthenticationResourceToken> from(JSONArray source) throws JSONException {
        // An empty array yields an empty list, and the result keeps the array's element order.
        List<BmAuthenticationResourceToken> result = new ArrayList<>();
        for(int index = 0; index < source.length(); index++) {
            // Resolves to the private JSONObject overload because getJSONObject returns a
            // JSONObject, not to this array overload.
            result.add(from(source.getJSONObject(index)));
        }
        return result;
    }

    private static BmAuthenticationResourceToken from(JSONObject source) throws JSONException {
        return new BmAuthenticationResourceToken(source);
    }

    // ================================================================================================================================
    // Fields
    // ================================================================================================================================
    private final String mType;

    /**
     * Taken from the "authorization" key, the same key AuthResourceModel reads into isAuthorized.
     */
    private final boolean mAuthorized;

    private final long mExpiry;

    private final JSONObject mJSIGBlock;

    private final String mPlatformId;

    private final String mResourceAccessCode;

    private final String mSecurityToken;

    private final long mServerTime;

    private final String mMessage;

    private final JSONObject mRawJson;

    // ================================================================================================================================
    // Constructors
    // ================================================================================================================================
    private BmAuthenticationResourceToken(JSONObject source) throws JSONException {
        mRawJson = source;

        // The token type comes from the "_type" key, which AuthResourceModel does not read.
        mType = source.getString("_type");
        mAuthorized = source.getBoolean("authorization");
        mExpiry = source.getLong(("expires"));
        mJSIGBlock = source.getJSONObject("jsig_block");
        mPlatformId = source.getString("platform_id");
        mResourceAccessCode = source.getString("resource");
        mSecurityToken = source.getString("security_token");
        mServerTime = source.getLong("servertime");

        // The message is not read from the source.
        mMessage = "UNDEFINED";
    }
}
