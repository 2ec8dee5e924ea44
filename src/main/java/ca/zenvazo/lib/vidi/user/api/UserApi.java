/*
 * Issues user service requests through one Retrofit client whose base comes from the constructor
 * used: the profile url as is, or the Content API url extended with destination and platform
 * segments. Every call first checks that a client exists and otherwise reports failure at once;
 * when it does, the call enqueues its request and the listener hears back asynchronously. The two
 * postHeartbeat overloads use different routes: the profile last-position route with a bearer
 * token and cookie, and the bond route with a JWT and device id.
 */
package ca.zenvazo.lib.vidi.user.api;

import android.net.Uri;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.network.Network;
import ca.zenvazo.lib.shared.network.NetworkConfig;
import ca.zenvazo.lib.vidi.bond.login.model.AccessToken;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * User profile service calls of the concurrency plugin: the profile service (UserDAL) with an
 * access token, or the bond heartbeat under the Content API destination and platform.
 */
public class UserApi {

    /**
     * Null when the service url is empty; calls then fail through the listener.
     */
    private final Api api;

    /**
     * @param profileUrl the profile service (UserDAL) url
     */
    public UserApi(String profileUrl) {
        // An empty or null url leaves api null; otherwise a url path such as /dal becomes the base
        // /dal/, and "v3/Profiles" resolves to /dal/v3/Profiles.
        api = TextUtils.isEmpty(profileUrl) ? null : newApi(Uri.parse(profileUrl).buildUpon());
    }

    public UserApi(String baseUrl, String destination, String platform) {
        // Destination "d" and platform "p" turn base path /capi into
        // /capi/destinations/d/platforms/p/, so the bond heartbeat for content 12, package 34
        // posts to .../platforms/p/bond/contents/12/contentPackages/34/heartbeat.
        api = TextUtils.isEmpty(baseUrl) ? null : newApi(Uri.parse(baseUrl).buildUpon()
                .appendPath("destinations").appendPath(destination)
                .appendPath("platforms").appendPath(platform));
    }

    private static Api newApi(Uri.Builder builder) {
        // The empty segment ends the base in a slash so relative paths append to it.
        NetworkConfig config = new NetworkConfig.Builder().setBaseUri(builder.appendPath("").build()).build();
        return new Network.Builder(config).build().newRetrofitClient(Api.class);
    }

    public void getAccessToken(String ai, String channel, String destination, AbstractNetworkRequestListener<AccessToken> listener) {
        if (api == null) {
            // No request is made; the listener's failure method runs on the caller's thread with
            // all three arguments null.
            listener.onFailure(null, null, null);
            return;
        }
        // Sent as a form body with the fields ait, channel and dest, plus the fixed grant_type
        // value "akamaiToken".
        api.getAccessToken(ai, channel, destination, "akamaiToken").enqueue(listener);
    }

    public void getProfile(String accessToken, AbstractNetworkRequestListener<ResponseBody> listener) {
        if (api == null) {
            listener.onFailure(null, null, null);
            return;
        }
        // The access token is sent as a bearer Authorization header, and the profiles come back as
        // the raw response body.
        api.getProfiles("Bearer " + accessToken).enqueue(listener);
    }

    /**
     * Posts the watch position (seconds) of a content package under the profile.
     */
    public void postHeartbeat(String profileId, int packageId, String cookie, int position, String accessToken,
                              int contentId, long duration, AbstractNetworkRequestListener<CapiContentPackage.Constraints> listener) {
        if (api == null) {
            listener.onFailure(null, null, null);
            return;
        }
        // With profile "p1", package 34, content 12, position 90 and duration 1800 this posts
        // v3/Profiles/p1/LastPos/34/Set?ContentId=12&Pos=90&Length=1800; a null cookie leaves the
        // Cookie header out.
        api.postLastPosition(profileId, packageId, contentId, position, duration, "Bearer " + accessToken, cookie).enqueue(listener);
    }

    /**
     * Bond heartbeat: the JWT and device id identify the viewer.
     */
    public void postHeartbeat(int contentId, int packageId, String jwt, String deviceId,
                              AbstractNetworkRequestListener<CapiContentPackage.Constraints> listener) {
        if (api == null) {
            listener.onFailure(null, null, null);
            return;
        }
        // Here the credentials travel as the query parameters jwt and did rather than in headers.
        api.postBondHeartbeat(contentId, packageId, jwt, deviceId).enqueue(listener);
    }

    private interface Api {
        @FormUrlEncoded
        @POST("Accounts/Login")
        Call<AccessToken> getAccessToken(@Field("ait") String ai, @Field("channel") String channel,
                                         @Field("dest") String destination, @Field("grant_type") String grantType);

        @GET("v3/Profiles")
        Call<ResponseBody> getProfiles(@Header("Authorization") String authorization);

        @POST("v3/Profiles/{profileId}/LastPos/{packageId}/Set")
        Call<CapiContentPackage.Constraints> postLastPosition(@Path("profileId") String profileId, @Path("packageId") int packageId,
                                                              @Query("ContentId") int contentId, @Query("Pos") int position,
                                                              @Query("Length") long length, @Header("Authorization") String authorization,
                                                              @Header("Cookie") String cookie);

        @POST("bond/contents/{contentId}/contentPackages/{packageId}/heartbeat")
        Call<CapiContentPackage.Constraints> postBondHeartbeat(@Path("contentId") int contentId, @Path("packageId") int packageId,
                                                               @Query("jwt") String jwt, @Query("did") String deviceId);
    }
}
