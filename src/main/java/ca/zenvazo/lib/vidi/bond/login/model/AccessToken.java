/*
 * Gson target that reads a token from the JSON access_token key.
 */
package ca.zenvazo.lib.vidi.bond.login.model;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token")
    public String accessToken;
}
