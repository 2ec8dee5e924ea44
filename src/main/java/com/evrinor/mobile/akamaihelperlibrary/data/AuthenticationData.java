package com.evrinor.mobile.akamaihelperlibrary.data;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through from(); authenticated, the two step flags and "identity_token" are required
 * and throw JSONException when missing.
 */
public class AuthenticationData {
    private final String TAG = AuthenticationData.class.getSimpleName();

    /**
     * The array of Pairs: a pair is a single resource code and whether it is authorized
     * or not for this user (the String is resource code to Boolean, authorized) for this session.
     */
    private final List<Pair<String, Boolean>> mResourceAccessCodeAvailability;

    /**
     * Whether or not this session is valid, a boolean representation of whether or not a successful
     * authentication has occurred.
     */
    private final boolean mAuthenticated;


    /**
     * The token that holds the context for our present user.
     */
    private final AuthIdentityModel mAuthIdentityModel;

    /**
     * The BDU Provider for the paired user, if provided.
     */
    private final BmAuthenticationBDU mBDUProvider;

    /**
     * A list of tokens for specific resources, if provided.
     */
    private final List<BmAuthenticationResourceToken> mAuthzTokens;

    /**
     * Whether or not this session passed the authn step.
     */
    private final boolean mPassedAuthNStep;

    /**
     * Whether or not this session passed the authz step.
     */
    private final boolean mPassedAuthZStep;

    // ================================================================================================================================
    // Constructors
    // ================================================================================================================================
    /**
     * Parses the given source JSONObject and constructs a new AuthenticationData from it.
     *
     * @param source {@link JSONObject} - the authentication data to parse.
     *
     * @throws JSONException
     */
    private AuthenticationData(JSONObject source) throws JSONException {
        super();

        // These three required booleans are read first, so a malformed source fails before any
        // other parsing work is done.
        mAuthenticated = source.getBoolean("authenticated");
        mPassedAuthNStep = source.getBoolean("passedAuthNStep");
        mPassedAuthZStep = source.getBoolean("passedAuthZStep");

        // The list is created before the optional map is read, so it is never null even when
        // "authZ_resources" is absent or fails to parse.
        mResourceAccessCodeAvailability = new ArrayList<>();

        /* Firstly, let's work with the 'authZ_resources' map. */
        if(source.has("authZ_resources")) {
            try {
                final JSONObject authZResourcesMap = source.getJSONObject("authZ_resources");
                final Iterator<String> keyIterator = authZResourcesMap.keys();

                // A non-boolean value aborts the loop partway, keeping the pairs already added;
                // the error is logged and not rethrown.
                while(keyIterator.hasNext()){
                    final String currentKey = keyIterator.next();
                    mResourceAccessCodeAvailability.add(new Pair<>(currentKey, authZResourcesMap.getBoolean(currentKey)));
                }
            } catch(JSONException exception) {
                Log.e(TAG, "Could not decode authZ_resources; it may be NULL or missing.");
            }
        }

        // Unlike the authZ map, a missing or non-object "identity_token" propagates out and
        // construction fails.
        mAuthIdentityModel = new AuthIdentityModel(source.getJSONObject("identity_token"));
        if(source.has("signInBdu")) {
            // The nested key names here ("displayName", "logo", "urn") differ from the snake_case
            // names used by IdentityProvider.
            mBDUProvider = BmAuthenticationBDU.from(source.getJSONObject("signInBdu"));
        } else {
            mBDUProvider = null;
        }

        if(source.has("authzTokens")) {
            // Null when the key is absent, but an empty list when the array is present with no
            // entries.
            mAuthzTokens = BmAuthenticationResourceToken.from(source.getJSONArray("authzTokens"));
        } else {
            mAuthzTokens = null;
        }
    }

    // ================================================================================================================================
    // Public Methods
    // ================================================================================================================================
    public static AuthenticationData from(JSONObject source) throws JSONException {
        return new AuthenticationData(source);
    }

    /**
     * Gets the list of resource access codes and their availability.
     * @return {@link List<Pair<String, Boolean>>}, an empty list if no data is present.
     */
    public List<Pair<String, Boolean>> getResourceAccessCodeAvailability() {
        return mResourceAccessCodeAvailability;
    }

    /**
     * Gets whether or not a successful authentication has occurred.
     * @return {@link Boolean}, true if authenticated.
     */
    public boolean isAuthenticated() { return mAuthenticated; }
}
