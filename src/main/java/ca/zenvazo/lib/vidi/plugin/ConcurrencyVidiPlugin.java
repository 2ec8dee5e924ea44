/*
 * Reports the current playback position to a user profile service on a heartbeat registered with
 * an interval of 30. When no profile id is known, initialize starts an asynchronous chain: an
 * access token request, then a profile request whose JSON body yields the profile id, with both
 * values stored in fields that later heartbeats read. Each beat takes the position from the player
 * fragment's controller and posts it in one of two forms, chosen once in the constructor by
 * whether the metadata carries a JWT. A Set-Cookie header from a successful post is saved and sent
 * with the next non-JWT post.
 */
package ca.zenvazo.lib.vidi.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.heartbeat.Heartbeat;
import ca.zenvazo.lib.shared.heartbeat.HeartbeatProvider;
import ca.zenvazo.lib.shared.network.AbstractNetworkRequestListener;
import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.Vidi;
import ca.zenvazo.lib.vidi.bond.login.model.AccessToken;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;
import ca.zenvazo.lib.vidi.player.activity.VideoPlayerFragment;
import ca.zenvazo.lib.vidi.player.metadata.VideoMetadata;
import ca.zenvazo.lib.vidi.player.utils.AuthValidator;
import ca.zenvazo.lib.vidi.user.api.CookiePreferences;
import ca.zenvazo.lib.vidi.user.api.UserApi;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class that holds the business logic for the user api integration
 */
public class ConcurrencyVidiPlugin implements VidiPlugin {
    private Heartbeat.Listener heartbeatListener;
    /**
     * Held weakly so the plugin does not keep the fragment alive; once it has been collected the
     * heartbeat sends nothing.
     */
    private WeakReference<VideoPlayerFragment> videoPlayerFragment;
    private Activity activity;
    private VideoMetadata metadata;
    private final CookiePreferences preferences;
    private final UserApi userApi;
    private String destination;
    private String deviceId;
    private boolean isBond;
    private String accessToken;
    private String profileId;
    private Log log;

    public ConcurrencyVidiPlugin(Activity activity,
                                 VideoMetadata metadata,
                                 VideoPlayerFragment videoPlayerFragment,
                                 Vidi.Configuration config) {
        this.activity = activity;
        this.metadata = metadata;
        deviceId = config.deviceId;
        destination = config.destination;
        // isBond fixes, for the plugin's whole life, both which UserApi constructor is used and
        // which postHeartbeat overload sendVideoPosition calls.
        isBond = AuthValidator.getJwtToken(metadata) != null;
        userApi = isBond ?
                new UserApi(config.base_url, config.destination, config.platform) :
                new UserApi(config.profile_url);
        this.videoPlayerFragment = new WeakReference<>(videoPlayerFragment);
        heartbeatListener = new HeartbeatListener();
        preferences = new CookiePreferences(activity);
        log = LogFactory.newInstance();
    }

    @Override
    public void refresh(Bundle refreshData) {
    }

    @Override
    public void initialize() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + ConcurrencyVidiPlugin.class.getSimpleName() + " initialized");
        // profileId is only set by handleProfile, so once a profile id has been stored a later
        // initialize skips the token and profile requests.
        if (TextUtils.isEmpty(profileId)) {
            getAccessToken();
        }

        // register with heartbeat
        HeartbeatProvider.getInstance().register(heartbeatListener, 30);
    }

    @Override
    public void release() {
        log.d(VidiPlugin.class.getSimpleName() + " : " + ConcurrencyVidiPlugin.class.getSimpleName() + " released");
        // Unregister from heartbeat
        HeartbeatProvider.getInstance().unregister(heartbeatListener);
    }

    @Override
    public void setCallback(Callback callback) {
        // no callback, plugin performs api calls
    }

    // Listener for user profile heartbeats
    private class HeartbeatListener implements Heartbeat.Listener {

        @Override
        public void onHeartBeat() {
            // Skip if activity is not running
            if (!ApplicationUtil.isActivityRunning(activity)) {
                return;
            }

            VideoPlayerFragment fragment = videoPlayerFragment.get();
            // Both the fragment and its controller can be absent, in which case that beat posts
            // nothing.
            if (fragment != null && fragment.getController() != null) {
                sendVideoPosition(fragment.getController().getVideoPosition());
            }
        }
    }

    // Gets the access token needed for the userApi calls
    private void getAccessToken() {
        // The "ai" auth parameter from the metadata is required; without it no token request is
        // made and accessToken and profileId stay unset.
        String ai = AuthValidator.getAuthParam(metadata, "ai");
        if (ai == null) {
            log.e("akamai token is needed for access token call");
            return;
        }
        // The chain is asynchronous, so non-JWT heartbeats that fire before both responses arrive
        // pass whatever accessToken and profileId hold at that moment.
        userApi.getAccessToken(ai, getChannel(), destination, new AbstractNetworkRequestListener<AccessToken>() {
            @Override
            public void onSuccess(Call<AccessToken> call, Response<AccessToken> response) {
                if (response == null) {
                    return;
                }

                AccessToken accessTokenResponse = response.body();
                if (accessTokenResponse == null) {
                    return;
                }

                // Kept on the plugin because sendVideoPosition sends it with every non-JWT
                // heartbeat.
                accessToken = accessTokenResponse.accessToken;

                // get profile id using access token
                getProfileId(accessToken);
            }

            @Override
            public void onFailure(Call<AccessToken> call, Response<AccessToken> response, Throwable throwable) {
                log.e("getAccessToken, onFailure");
            }
        });
    }

    // Gets profile id using api call. This id is needed to send the heartbeat
    private void getProfileId(String accessToken) {
        userApi.getProfile(accessToken, new AbstractNetworkRequestListener<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleProfile(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, Throwable throwable) {}
        });
    }

    // Gets the channel param in the metadata passed by the consumer
    private String getChannel() {
        if (metadata != null && metadata.getExtras() != null) {
            // A missing channel extra yields "", the same value returned when metadata or its
            // extras are null.
            return metadata.getExtras().getString("channel", "");
        }
        return "";
    }

    // Send the current video position to the user profile service
    private void sendVideoPosition(final int position) {
        AbstractNetworkRequestListener<CapiContentPackage.Constraints> listener = new AbstractNetworkRequestListener<CapiContentPackage.Constraints>() {
            @Override
            public void onSuccess(Call<CapiContentPackage.Constraints> call, Response<CapiContentPackage.Constraints> response) {
                log.d("sendVideoPosition for " + position + " onSuccess");
                // The saved cookie is read back through preferences.getCookie() on the next
                // non-JWT post, so each successful response can replace the cookie sent next.
                String setCookie = response.headers().get("Set-Cookie");
                if (!TextUtils.isEmpty(setCookie)) {
                    preferences.setCookie(setCookie);
                }
            }

            @Override
            public void onFailure(Call<CapiContentPackage.Constraints> call, Response<CapiContentPackage.Constraints> response, Throwable throwable) {
                log.d("sendVideoPosition for " + position + " onFailure");
            }
        };


        Bundle metadataExtras = metadata.getExtras();
        // -1 is sent as the package id when the extras lack a "package_Id" entry; Bundle keys are
        // case-sensitive, so "package_id" would not match.
        int packageId = -1;
        if (metadataExtras != null && metadataExtras.containsKey("package_Id")) {
            packageId = metadataExtras.getInt("package_Id");
        }


        if (!isBond) {
            // Integer.parseInt throws NumberFormatException when the metadata id is not a decimal
            // integer, and nothing in this method catches it.
            userApi.postHeartbeat(profileId,
                    packageId,
                    preferences.getCookie(),
                    position,
                    accessToken,
                    Integer.parseInt(metadata.getId()),
                    metadata.getDuration(),
                    listener);
        } else {
            // The JWT form sends the content id, package id, the token read again from the
            // metadata on each beat, and the configured device id; position, cookie and profile id
            // are not passed.
            userApi.postHeartbeat(Integer.parseInt(metadata.getId()),
                    packageId,
                    AuthValidator.getJwtToken(metadata),
                    deviceId,
                    listener);
        }
    }

    // Parses the profile id returned from the user profile service
    private void handleProfile(Response<ResponseBody> response) {
        try {
            if (response != null && response.body() != null) {
                // string() reads the whole body; the text is expected to be a JSON array whose
                // first element holds an "Id" string.
                String responseString = response.body().string();
                JSONArray jsonArray = new JSONArray(responseString);
                // optJSONObject(0) returns null for an empty array or a first element that is not
                // an object, leaving profileId unchanged.
                JSONObject object = jsonArray.optJSONObject(0);

                if (object != null) {
                    // getString throws JSONException when "Id" is missing; the catch below logs it
                    // and profileId keeps its previous value.
                    profileId = object.getString("Id");
                }
            }
        } catch (Exception e) {
            log.e("getProfileId, " + e.getMessage());
        }
    }
}
