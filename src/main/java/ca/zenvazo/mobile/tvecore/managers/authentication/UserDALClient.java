package ca.zenvazo.mobile.tvecore.managers.authentication;

import android.app.Application;
import android.content.Context;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.UserDALIdentity;
import ca.zenvazo.mobile.tvecore.data.UserDALProfile;
import ca.zenvazo.mobile.tvecore.data.WatchedContent;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnFinishedListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnProgressListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;

import com.android.volley.VolleyError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGW;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.makeLogTag;

/**
 * The UserDALClient will request and maintain all User-specific data,
 * such as Profiles and Watched Lists.
 */

public class UserDALClient implements AuthenticationListener {

    private static final String TAG = makeLogTag(UserDALClient.class);

    /**
     * The holder class below is initialised on first access, which gives one lazily created
     * instance without explicit locking.
     */
    public static UserDALClient getInstance(){
        return LazyLoader.INSTANCE;
    }

    private final OkHttpClient mClient;
    private final UserDALStateWrapper mStateWrapper;

    private Context mApplicationContext;
    private UserDALIdentity mUserDALIdentity;
    private List<UserDALProfile> mProfileList;
    private volatile UserDALProfile mSelectedProfile;
    private HashMap<Long, WatchedContent> mWatchedListLookup;
    private List<WatchedContent> mWatchedList;

    //region Getters / Setters

    public UserDALProfile getProfileById(String guid){

        if (mProfileList != null){
            for (UserDALProfile profile : mProfileList){
                if (profile.getId().equals(guid)){
                    return profile;
                }
            }
        }

        return null;
    }

    public UserDALProfile getProfileByName(String name){

        if (mProfileList != null){
            for (UserDALProfile profile : mProfileList){
                if (profile.getName().equals(name)){
                    return profile;
                }
            }
        }

        return null;
    }

    /**
     * Prefers the profile named after the AIS UID. Otherwise it uses the one named "Default".
     * Returns null if neither exists.
     */
    private UserDALProfile getDefaultProfile(){

        UserDALProfile aisUidProfile = getProfileByName(AuthenticationManager.getInstance().getAISUID());

        if (aisUidProfile == null){
            aisUidProfile = getProfileByName("Default"); // This is loaded legacy accounts
        }

        return aisUidProfile;
    }

    /**
     * Return a handle to the profiles for this currently logged in User.
     * If the list is empty it is probably because we have not logged in.
     * If you would like the UserDAL Client to recorrect its state from a
     * reported AUTH state then run sync() first.
     * @return a list of profiles that belongs to this User.
     */
    public List<UserDALProfile> getProfiles(){
        // This can be null after logout or a logged-out profile request, not just empty.
        return mProfileList;
    }

    /**
     * Return the currently selected Profile of the User.
     * If the value is null it is probably because we have not logged in.
     * If you would like the UserDAL Client to recorrect its state from a
     * reported AUTH state then run sync() first.
     */
    public UserDALProfile getSelectedProfile(){
        return mSelectedProfile;
    }

    public void setSelectedProfile(UserDALProfile selectedProfile){
        setSelectedProfile(selectedProfile, true);
    }

    //endregion

    /**
     * Link this UserDALClient to its application context and
     * register to receive authentication updates
     */

    public synchronized UserDALClient init(final Application application){

        // Save off our own reference to the application context
        if (LazyLoader.INSTANCE.mApplicationContext == null){
            // The application context, unlike an Activity, lives as long as the process, so
            // holding it in this singleton does not leak an Activity.
            this.mApplicationContext = application; // Never use this for starting Activities, but rather for storage and other services
            SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationListener.AuthenticationAction.FilterFactory(true));
        } else {
            LOGW(TAG, "init has already been called!");
        }

        return LazyLoader.INSTANCE;
    }

    /**
     * Create a standard request with the default headers.
     * @return a Request Builder with default header options populated.
     */
    private Request.Builder createRequest(){
        Request.Builder requestBuilder = new Request.Builder().addHeader("Content-type", "application/json");

        // The bearer header is added only while an unexpired identity exists. Requests built with
        // an expired or missing identity go out without it.
        if (mUserDALIdentity != null && !mUserDALIdentity.isExpired()){
            requestBuilder.addHeader("Authorization", "Bearer " + mUserDALIdentity.getAccessToken());
        }

        return requestBuilder;
    }

    /**
     * Force a manual refresh of the UserDAL profile state.
     *
     * For a Brand who is authorizing via athentication, this will
     * bring our UserDAL state in line with that of AUTH.
     */
    public void sync(){

        if (AuthenticationManager.getInstance().isAuthenticated()){
            if (!isLoggedIn()){
                login();
            } else {
                requestProfiles();
            }
        } else {
            logout();
        }
    }

    /**
     * Send login request to UserDAL
     * If we are already logged in we should first call logout.
     */
    private void login(){

        LOGD(TAG, "Attempt UserDAL login");

        // First ensure no other login operations are in action
        synchronized (mStateWrapper) {

            if (isLoggedIn()){
                LOGE(TAG, "Attempt UserDAL login when already logged in!");
                return;
            }

            if (mStateWrapper.getState() == UserDALState.LOGGING_IN){
                LOGE(TAG, "Attempt UserDAL login when already attempting to log in!");
                return;
            }

            mStateWrapper.updateState(UserDALState.LOGGING_IN);
        }

        // Incase we have a stale AIT logged in, nuke it
        mUserDALIdentity = null;

        // The login exchanges the current AUTH identity JSON for a UserDAL token, with the grant
        // type fixed to "akamaiToken".
        RequestBody formBody = new FormEncodingBuilder()
                .add("ait", AuthenticationManager.getInstance().getAuthIdentityJson().toString())
                .add("channel", Constants.brand.getChannelName())
                .add("dest", Constants.brand.getDestination())
                .add("platform", RemoteDestinationConfigManager.getInstance().getValue("Platform"))
                .add("grant_type", "akamaiToken")
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + "/Accounts/Login")
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                synchronized (mStateWrapper) {
                    mStateWrapper.updateState(UserDALState.LOGGED_OUT);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {

                    // The state is already LOGGING_IN from login(), so this only reasserts it. It
                    // stays LOGGING_IN until requestProfiles() moves it to REQUESTING_PROFILES,
                    // which is allowed because requestProfiles() only refuses LOGGED_OUT and
                    // REQUESTING_PROFILES.
                    synchronized (mStateWrapper) {
                        mStateWrapper.updateState(UserDALState.LOGGING_IN);
                    }

                    LOGD(TAG, "Got login request response: " + response.code());
                    LOGD(TAG, response.toString());

                    if (response.code() == 200){
                        mUserDALIdentity = UserDALIdentity.from(new JSONObject(response.body().string()));
                        requestProfiles();
                    } else {
                        // A non-200 status goes through onFailure, so any rejected login ends in
                        // LOGGED_OUT. The identity stays null because it was cleared before the
                        // request.
                        onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                    }

                } catch (JSONException e) {
                    onFailure(request, new IOException(e.getMessage(), e.getCause()));
                } catch (UnsupportedEncodingException e){
                    onFailure(request, new IOException(e.getMessage(), e.getCause()));
                }
            }
        });
    }

    /**
     * Perform UserDAL Logout
     */
    private void logout(){
        LOGD(TAG, "UserDAL Logout");
        // The identity and profile list are cleared under the state lock, so isLoggedIn() never
        // sees a null identity paired with a logged-in state. The selected profile and watch list
        // are not touched here.
        synchronized (mStateWrapper) {
            mUserDALIdentity = null;
            mProfileList = null;
            mStateWrapper.updateState(UserDALState.LOGGED_OUT);
        }
    }

    /**
     * @return true if we are logged in with a valid identity (with or without profiles), false otherwise.
     */
    public boolean isLoggedIn() {

        synchronized (mStateWrapper) {
            // Both conditions must hold. A valid identity alone is not enough while a login or
            // profile request is in flight, and a logged-in state alone is not enough once the
            // token has expired.
            return mUserDALIdentity != null && !mUserDALIdentity.isExpired() && (mStateWrapper.getState() == UserDALState.LOGGED_IN || mStateWrapper.getState() == UserDALState.LOGGED_IN_NO_PROFILES);
        }
    }

    /**
     * Query for the current listing of Profiles from the UserDAL
     * server and auto-select the one we were last using in this session.
     *
     * Sending requestProfiles while profiles are being acquired from
     * the server will have no affect.
     */
    private void requestProfiles(){

        LOGD(TAG, "Attempt UserDAL profiles request");

        // First ensure no other profile operations are in action
        synchronized (mStateWrapper) {

            // Profiles are never requested without a session. The list is cleared and listeners
            // are still told the profiles changed, so the UI can drop stale profiles.
            if (mStateWrapper.getState() == UserDALState.LOGGED_OUT){
                LOGE(TAG, "Attempt to launch a request for Profiles while logged out, resetting all profiles.");
                mProfileList = null;
                SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction.PROFILES_CHANGED);
                return;
            }

            if (mStateWrapper.getState() == UserDALState.REQUESTING_PROFILES){
                LOGE(TAG, "Attempt to launch request for Profiles when one is already in action!");
                return;
            }

            mStateWrapper.updateState(UserDALState.REQUESTING_PROFILES);

        }

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + "/v3/Profiles")
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to request profiles: " + e.getMessage());
                synchronized (mStateWrapper) {
                    // A failed profile fetch still leaves the client logged in, because the
                    // identity was obtained and isLoggedIn() accepts LOGGED_IN_NO_PROFILES.
                    mStateWrapper.updateState(UserDALState.LOGGED_IN_NO_PROFILES);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {

                    LOGD(TAG, "Got profile request response: " + response.code());
                    LOGD(TAG, response.toString());

                    if (response.code() == 200){

                        mProfileList = UserDALProfile.from(new JSONArray(response.body().string()));
                        Collections.sort(mProfileList, new UserDALProfile.Comparators.SortByName());

                        for (UserDALProfile profile : mProfileList){

                            LOGD(TAG, "Profile Found: " + profile.toString());

                            if (profile.getName().equals(AuthenticationManager.getInstance().getAISUID())){
                                LOGD(TAG, "Located matching V1->V3 UserDAL Acccount: " + profile.toString());
                            }
                        }

                        // Check to see if we have a stored profile uid and attempt to re-select it
                        setSelectedProfile(getProfileById(PrefManager.getUserDALProfileId(mApplicationContext)), false);

                        // If we still don't have a match, use the account uid (legacy) or failing that use the first as the default
                        if (getSelectedProfile() == null){
                            setSelectedProfile(getDefaultProfile(), false);
                        } else {
                            LOGD(TAG, "Loaded stored profile from preferences: " + getSelectedProfile().toString());
                        }

                        // If we still don't have a profile then auto-select the first in the list
                        if (getSelectedProfile() == null){
                            // If the server returns an empty array, get(0) throws
                            // IndexOutOfBoundsException. That is caught below and routed to
                            // onFailure, which leaves the state at LOGGED_IN_NO_PROFILES.
                            setSelectedProfile(mProfileList.get(0), false);
                        } else {
                            LOGD(TAG, "Selecting first profile in the list: " + getSelectedProfile().toString());
                        }

                        if (getSelectedProfile() != null){
                            LOGD(TAG, "Auto-selected profile: " + getSelectedProfile().toString());
                        } else {
                            LOGE(TAG, "Failed to select a profile!");
                        }

                        // The state becomes LOGGED_IN only after a profile was chosen, so
                        // listeners notified on the next line see a settled state.
                        synchronized (mStateWrapper) {
                            mStateWrapper.updateState(UserDALState.LOGGED_IN);
                        }
                        // The selection above does not notify, so the profile's history is loaded here
                        pullWatchHistory(null, null);

                        // We have updated the list, notify interested parties
                        SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction.PROFILES_CHANGED);

                    } else {
                        onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                    }

                } catch (JSONException | UnsupportedEncodingException | IndexOutOfBoundsException e) {
                    onFailure(request, new IOException(e.getMessage(), e.getCause()));
                }
            }
        });

    }

    /**
     * Persists the id of any non-null selection, so it can be re-selected after the next profile
     * fetch. A null selection leaves the stored id untouched. The notify flag controls whether
     * PROFILE_SELECTED is broadcast, which in turn triggers pullWatchHistory through
     * onAuthenticationUpdated.
     */
    private void setSelectedProfile(UserDALProfile selectedProfile, boolean notify){

        mSelectedProfile = selectedProfile;

        // If this profile is valid, flag it as last being used
        if (mSelectedProfile != null){
            PrefManager.setUserDALProfileId(mApplicationContext, mSelectedProfile.getId());
        }

        if (notify){
            SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationAction.PROFILE_SELECTED);
        }
    }

    /**
     * Create a new child profile for this UserDAL account
     * @param name of the profile
     * @param setAsSelected set profile to active after creation (true = yes, false = no)
     * @param responseHandler the response from the http request to create the account
     */
    public void addProfile(final String name, final boolean setAsSelected, final Callback responseHandler){

        // An empty or null name is rejected before any network work. The handler receives a null
        // Request in this case.
        if (name == null || name.equals("")){
            LOGE(TAG, "Attempt to create a profile with an empty name!");
            if (responseHandler != null){
                responseHandler.onFailure(null, new IOException("Profile name cannot be null!"));
            }
            return;
        }

        // The login check runs under the state lock. If it fails, sync() is started and the caller
        // is failed at once rather than waiting for the resync.
        synchronized (mStateWrapper) {
            if (!isLoggedIn()){
                LOGE(TAG, "Failed to create a profile as we appear to be in a bad state. Requesting sync...");
                sync();
                if (responseHandler != null){
                    responseHandler.onFailure(null, new IOException("We are not logged in!"));
                }
                return;
            }
        }

        LOGD(TAG, "Attempt UserDAL profile creation with profile name " + name);

        RequestBody formBody = new FormEncodingBuilder()
                .add("Name", name)
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/Create?Name=%1$s", HelperMethods.urlEncode(name)))
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                if (responseHandler != null){
                    responseHandler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {

                    LOGD(TAG, "Got profile creation response: " + response.code());
                    LOGD(TAG, response.toString());

                    if (response.code() == 200){

                        UserDALProfile profileFromServer = UserDALProfile.from(new JSONObject(response.body().string()));
                        LOGD(TAG, "Profile successfully created from server: " + profileFromServer.toString());

                        if (setAsSelected){
                            LOGD(TAG, "Requesting to set new profile as selected: " + profileFromServer.getId());
                            // Set this profile as the one which is active
                            PrefManager.setUserDALProfileId(mApplicationContext, profileFromServer.getId());
                        }

                        LOGD(TAG, "Requesting profile sync with server...");
                        requestProfiles();

                        if (responseHandler != null){
                            responseHandler.onResponse(response);
                        }

                    } else {
                        onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                    }

                } catch (JSONException | UnsupportedEncodingException e) {
                    onFailure(request, new IOException(e.getMessage(), e.getCause()));
                }
            }
        });
    }

    public void removeProfile(UserDALProfile profileToRemove, final Callback responseHandler){

        if (profileToRemove == null){
            LOGE(TAG, "Attempt to remove a null profile!");
            if (responseHandler != null){
                responseHandler.onFailure(null, new IOException("Profile cannot be null!"));
            }
            return;
        }

        synchronized (mStateWrapper) {
            if (!isLoggedIn()){
                LOGE(TAG, "Failed to remove profile as we appear to be in a bad state. Requesting sync...");
                sync();
                if (responseHandler != null){
                    responseHandler.onFailure(null, new IOException("We are not logged in!"));
                }
                return;
            }
        }

        LOGD(TAG, "Attempt UserDAL profile remove with profile " + profileToRemove.toString());

        RequestBody formBody = new FormEncodingBuilder()
                .add("Id", profileToRemove.getId())
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/%1$s/Remove", profileToRemove.getId()))
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                if (responseHandler != null){
                    responseHandler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                LOGD(TAG, "Got profile remove response: " + response.code());

                // 204 is accepted alongside 200 because this call does not read a response body.
                if (response.code() == 200 || response.code() == 204){

                    // Remove this profile as being last used
                    PrefManager.setUserDALProfileId(mApplicationContext, null);

                    LOGD(TAG, "Requesting profile sync with server...");
                    requestProfiles();

                    if (responseHandler != null){
                        responseHandler.onResponse(response);
                    }

                } else {
                    onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                }
            }
        });
    }

    /**
     * Posts under the currently selected profile. profileId fills the second path segment of the
     * LastPos URL, separately from the selected profile's id.
     */
    public void postWatchHistory(final long contentId, final long profileId, final int position, final int len, final Callback responseHandler){
        postWatchHistory(getSelectedProfile(), contentId, profileId, position, len, responseHandler);
    }

    /**
     * Log a user's viewing position to UserDAL.
     * @param contentId -> as defined by UserDAL, i.e. Content MeadiaId
     * @param profileId -> id of the profile to log under
     * @param position -> the current viewing position in seconds
     * @param len -> the length of the asset in seconds
     * @param responseHandler -> handler to get the result of the operation
     */
    private void postWatchHistory(UserDALProfile userDALProfile, final long contentId, long profileId, final int position, final int len, final Callback responseHandler){

        // First do our local upset
        // This will ensure if we need to send a re-login attempt we can after this
        final Content content = ContentManager.getInstance().getContent(contentId);

        if (content != null){
            setSecondsWatched(content, (float) position);
        } else {
            NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentRequest(contentId, new com.android.volley.Response.Listener<Content>() {
                @Override
                public void onResponse(Content response) {
                    setSecondsWatched(response, (float) position);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LOGE(TAG, "Failed to post local watch history for content " + contentId + ": " + error.getMessage());
                }
            }));
        }

        synchronized (mStateWrapper) {

            // If we are not authenticated, only post to local history
            if (!AuthenticationManager.getInstance().isAuthenticated()){
                LOGD(TAG, "Not authenticated - posting to local history only.");
                return;
            }

            // If we are in a bad state, shoot off a re-sync request and force-fail
            if (!isLoggedIn() || userDALProfile == null){
                LOGE(TAG, "Failed to post Watch History as we appear to be in a bad state. Requesting sync...");
                sync();
                return;
            }
        }

        LOGD(TAG, "Attempt UserDAL watch history post with userDALProfile " + userDALProfile.toString() + " for content " + contentId + " @ " + position + "s");

        RequestBody formBody = new FormEncodingBuilder()
                .add("ContentId", Long.toString(contentId))
                .add("Pos", Integer.toString(position))
                .add("Length", Integer.toString(len))
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/%1$s/LastPos/%2$s/Set?ContentId=%3$d&Pos=%4$d&Length=%5$d", userDALProfile.getId(), profileId, contentId, position, len))
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                if (responseHandler != null){
                    responseHandler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                LOGD(TAG, "Got watch history set response: " + response.code());

                if (response.code() == 200 || response.code() == 204){

                    if (responseHandler != null){
                        responseHandler.onResponse(response);
                    }

                } else {
                    onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                }
            }
        });
    }

    public void pullWatchHistory(final com.android.volley.Response.Listener<List<WatchedContent>> onSuccessListener, final com.android.volley.Response.ErrorListener onFailureListener){
        pullWatchHistory(getSelectedProfile(), onSuccessListener, onFailureListener);
    }

    /**
     * Assemble a listing of the profile's recent watch history from the server.
     * @param userDALProfile -> the profile to pull the history for
     */
    private void pullWatchHistory(UserDALProfile userDALProfile, final com.android.volley.Response.Listener<List<WatchedContent>> onSuccessListener, final com.android.volley.Response.ErrorListener onFailureListener){

        synchronized (mStateWrapper) {

            if (!isLoggedIn() || userDALProfile == null){
                LOGE(TAG, "Failed to pull Watch History as we appear to be in a bad state. Requesting sync...");
                sync();
                return;
            }
        }

        LOGD(TAG, "Attempt UserDAL watch history pull with userDALProfile " + userDALProfile.toString());

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/%1$s/LastPos", userDALProfile.getId()))
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to fetch watch history: " + e.getMessage());
                // On any failure, including a non-200 status or bad JSON, the local watched list
                // is replaced by an empty one, so getSecondsWatched returns 0 until the next
                // successful pull.
                setWatchedList(new ArrayList<WatchedContent>());
                if (onFailureListener != null){
                    onFailureListener.onErrorResponse(new VolleyError("Failed to fetch watch history", e));
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {

                    LOGD(TAG, "Got profile watch history response: " + response.code());
                    LOGD(TAG, response.toString());

                    if (response.code() == 200){

                        List<WatchedContent> watchedList = JSONCommonParser.readWatchList(new JSONArray(response.body().string()));

                        // A null parse result counts as a failure, which also empties the local
                        // list.
                        if (watchedList == null){
                            onFailure(request, new IOException("Null set of watched content received from UserDAL."));
                        } else {

                            LOGD(TAG, "Watched List: " + HelperMethods.listToString(watchedList));
                            setWatchedList(watchedList);

                            if (onSuccessListener != null){
                                onSuccessListener.onResponse(watchedList);
                            }
                        }

                    } else {
                        onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                    }

                } catch (JSONException e) {
                    onFailure(request, new IOException(e.getMessage(), e.getCause()));
                }
            }
        });
    }

    //region Watched / Watch History Interface

    private void setSecondsWatched(Content content, Float seconds) {

        // The lookup map and the ordered list are kept in step. Each content id maps to the same
        // WatchedContent object that sits in the list.
        if (mWatchedListLookup == null){
            mWatchedListLookup = new HashMap<>(2);
        }

        WatchedContent watchedContent = new WatchedContent(content.getId(), content.getType(), seconds.intValue());

        if (mWatchedList == null){
            mWatchedList = new ArrayList<>();
        } else if (mWatchedList.contains(watchedContent)){
            mWatchedList.remove(watchedContent);
        }

        // Push the update onto our linear ordered watch list
        mWatchedList.add(watchedContent);

        // Also add it in here for speedy lookup
        mWatchedListLookup.put(content.getId(), watchedContent);
    }

    /**
     * A null list leaves the old lookup map in place. getSecondsWatched still returns 0 in that
     * case because it checks mWatchedList first.
     */
    private void setWatchedList(List<WatchedContent> watchedList) {

        mWatchedList = watchedList;

        if (watchedList != null){

            // Speedy lookup dictionary for secondsWatched query
            mWatchedListLookup = new HashMap<>(mWatchedList.size() + 1);

            for (WatchedContent item : mWatchedList){
                mWatchedListLookup.put(item.contentId, item);
            }
        }

    }

    public List<WatchedContent> getWatchedList(){
        return mWatchedList;
    }

    public void clearWatchedList(final OnProgressListener<Long> onProgressListener, final OnFinishedListener onFinishedListener, boolean shouldBulkClear){

        if (!shouldBulkClear){

            LOGE(TAG, "Using per-item removal method for watch history: recommend you switch to bulk clear mechanism (null out OnProgressListener)!");

            // The latch counts one per item, and onFinishedListener fires when the last removal
            // reports back. It is passed true even if some removals failed. With an empty or
            // missing list, nothing needs removing and onFinishedListener is called at once.
            if (mWatchedList == null || mWatchedList.isEmpty()){
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(true);
                }
                return;
            }
            final CountDownLatch counter = new CountDownLatch(mWatchedList.size());

            // Iterates over a copy because each removeFromWatchedList call removes the item from
            // mWatchedList.
            List<WatchedContent> clonedWatchedList = new ArrayList<>(mWatchedList);
            for (final WatchedContent item : clonedWatchedList){
                removeFromWatchedList(item, new OnFinishedListener() {
                    @Override
                    public void onFinished(boolean success) {
                        // onProgressListener is called without a null check, so it must be
                        // non-null on this path.
                        onProgressListener.publishProgress(item.contentId);
                        counter.countDown();

                        if (counter.getCount() <= 0){
                            if (onFinishedListener != null){
                                onFinishedListener.onFinished(true);
                            }
                        }
                    }
                });
            }

            return;
        }

        // Clear local records
        mWatchedListLookup.clear();
        setWatchedList(new ArrayList<WatchedContent>());

        final UserDALProfile userDALProfile = getSelectedProfile();

        synchronized (mStateWrapper) {

            // When signed out, only local history exists, so clearing it counts as success.
            if (!AuthenticationManager.getInstance().isAuthenticated()){
                LOGD(TAG, "Not authenticated - removing from local history only.");
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(true);
                }
                return;
            }

            // If we are in a bad state, shoot off a re-sync request and force-fail
            if (!isLoggedIn() || userDALProfile == null){
                LOGE(TAG, "Failed to remove Watch History as we appear to be in a bad state. Requesting sync...");
                sync();
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(false);
                }
                return;
            }
        }

        LOGD(TAG, "Request to clear watch history from profile " + userDALProfile.toString());

        RequestBody formBody = new FormEncodingBuilder()
                .add("ProfileId", userDALProfile.getId())
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/%1$s/Clear", userDALProfile.getId()))
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(false);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                LOGD(TAG, "Got watch history clear response: " + response.code());

                if (response.code() == 200 || response.code() == 204){

                    if (onFinishedListener != null){
                        onFinishedListener.onFinished(true);
                    }

                } else {
                    onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                }
            }
        });
    }

    public void removeFromWatchedList(Long contentId, final OnFinishedListener onFinishedListener){
        // Builds a WatchedContent from the id alone so it can match the list entry. This relies on
        // WatchedContent's equals() when the type is null.
        removeFromWatchedList(new WatchedContent(contentId, null), onFinishedListener);
    }

    public void removeFromWatchedList(WatchedContent item, final OnFinishedListener onFinishedListener){
        removeFromWatchedList(getSelectedProfile(), item, onFinishedListener);
    }

    private void removeFromWatchedList(UserDALProfile userDALProfile, final WatchedContent itemToRemove, final OnFinishedListener onFinishedListener){

        if (itemToRemove == null){
            LOGE(TAG, "Request to remove null watch history item!");
            if (onFinishedListener != null){
                onFinishedListener.onFinished(false);
            }
            return;
        }

        // Remove from our local dictionary and linear list
        mWatchedListLookup.remove(itemToRemove.contentId);
        mWatchedList.remove(itemToRemove);

        synchronized (mStateWrapper) {

            // When signed out, the local removal is the whole operation and is reported as a
            // success.
            if (!AuthenticationManager.getInstance().isAuthenticated()){
                LOGD(TAG, "Not authenticated - removing from local history only.");
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(true);
                }
                return;
            }

            // If we are in a bad state, shoot off a re-sync request and force-fail
            if (!isLoggedIn() || userDALProfile == null){
                LOGE(TAG, "Failed to remove Watch History as we appear to be in a bad state. Requesting sync...");
                sync();
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(false);
                }
                return;
            }
        }

        LOGD(TAG, "Request to remove watch history item " + itemToRemove.contentId + " from profile " + userDALProfile.toString());

        RequestBody formBody = new FormEncodingBuilder()
                .add("ContentId", Long.toString(itemToRemove.contentId))
                .build();

        Request request = createRequest()
                .url(Constants.brand.getUserDALDomain() + String.format("/v3/Profiles/%1$s/Watched/Remove?ContentId=%2$d", userDALProfile.getId(), itemToRemove.contentId))
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Failed to decode response from server: " + e.getMessage());
                if (onFinishedListener != null){
                    onFinishedListener.onFinished(false);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                LOGD(TAG, "Got watch history remove response: " + response.code());

                if (response.code() == 200 || response.code() == 204){

                    if (onFinishedListener != null){
                        onFinishedListener.onFinished(true);
                    }

                } else {
                    onFailure(request, new IOException("Invalid status code received from AXIS: " + response.code()));
                }
            }
        });

    }

    /**
     * @param content the interface we are querying against
     * @return the seconds this profile has watched of this content
     */
    public Float getSecondsWatched(Content content) {

        if (content != null){
            return getSecondsWatched(content.getId());
        }

        return 0f;
    }

    /**
     * Unknown content, a null id, or no loaded list all yield 0 rather than null.
     */
    public Float getSecondsWatched(Long contentId) {

        if (mWatchedList != null && contentId != null){

            WatchedContent item = mWatchedListLookup.get(contentId);

            if (item != null){
                return (Float) ((float)item.position);
            }
        }

        return 0f;
    }

    /**
     * @param content the interface we are querying against
     * @return (valid: 0 -> 100) the seconds this profile has watched of this content / the runtime of the content
     */
    public int getPercentWatched(Content content){

        // Truncates toward zero. For example, 1800 s watched of a 3600 s runtime gives (1800 /
        // 3600) * 100 = 50, and 1799 s gives 49.97, which becomes 49. It returns 0 when nothing
        // was watched or the runtime is null or 0, which also avoids dividing by zero.
        if (content != null){

            Float secondsWatched = getSecondsWatched(content.getId());
            Float runtime = content.getRuntimeInSeconds();

            if (secondsWatched != 0 && runtime != null && runtime != 0){
                return (int)((secondsWatched / runtime) * 100);
            }

        }

        return 0;
    }

    /**
     * @param content the interface we are querying against
     * @return the seconds this profile has remaining of this content
     */
    public int getSecondsRemaining(Content content){

        if (content == null || content.getRuntimeInSeconds() == null){
            return 0;
        }

        // The result is clamped at 0. For example, a 3600 s runtime with 1000.5 s watched gives
        // (int) 2599.5 = 2599. A position past the runtime gives 0. A null runtime gives 0 as
        // well.
        return Math.max(0, (int) (content.getRuntimeInSeconds().floatValue() - getSecondsWatched(content).floatValue()));
    }

    //endregion

    @Override
    public void onAuthenticationUpdated(AuthenticationAction action) {

        LOGD(TAG, "Got auth action " + action.name());

        switch (action){
            case LOGIN:
                login();
                break;
            case LOGOUT:
                logout();
                break;
            case PROFILE_SELECTED:
                // A profile change reloads that profile's history with no listeners. The result
                // only updates the local list and lookup.
                pullWatchHistory(null,null);
                break;
            default:
                LOGD(TAG, "Ignored auth status change " + action.name());
                break;
        }
    }

    /**
     * Lifecycle of the UserDAL session. LOGGING_IN and REQUESTING_PROFILES act as in-flight
     * guards, so login() and requestProfiles() each refuse to start a second request. Both
     * LOGGED_IN and LOGGED_IN_NO_PROFILES count as logged in for isLoggedIn().
     */
    enum UserDALState{LOGGED_OUT, LOGGING_IN, REQUESTING_PROFILES, LOGGED_IN, LOGGED_IN_NO_PROFILES};
    /**
     * Holds the current state and doubles as the lock for every state check-and-set in
     * UserDALClient. The field is volatile, so getState() also sees the latest value outside the
     * lock.
     */
    private static class UserDALStateWrapper{

        private volatile UserDALState mState = UserDALState.LOGGED_OUT;

        private void updateState(UserDALState state){
            LOGD(TAG, "Move to state: " + state.name());
            mState = state;
        }

        private UserDALState getState(){
            return mState;
        }
    }

    private static class LazyLoader{
        private static final UserDALClient INSTANCE = new UserDALClient();
    }

    /**
     * The constructor is private so that only the lazily loaded
     * singleton instance can exist.
     */
    private UserDALClient(){
        mClient = new OkHttpClient();
        mUserDALIdentity = null;
        // The list starts empty rather than null. Logout and logged-out profile requests later set
        // it to null.
        mProfileList = new ArrayList<>();
        mSelectedProfile = null;
        mWatchedListLookup = new HashMap<>();
        // Stays null until a history pull, clear, or local position update creates it.
        // getSecondsWatched treats null as nothing watched.
        mWatchedList = null;
        mStateWrapper = new UserDALStateWrapper();
    }
}
