/*
 * Holds the app's sign-in state in one process-wide instance: the parsed init and identity models,
 * and a map of resources keyed by resource code. Setters parse server JSON into these models, and
 * the getters and the viewing check read from them, falling back to stored preferences for the
 * postal code and page names. Adding resources re-arms a main-thread timer that later asks the
 * credential helper to pull credentials for every known resource code. reset clears all three,
 * cancels that timer and removes WebView cookies, and the resource map is locked while it is
 * iterated or filled.
 */
package ca.zenvazo.mobile.tvecore.managers.authentication;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinor.mobile.akamaihelperlibrary.data.AuthIdentityModel;
import com.evrinor.mobile.akamaihelperlibrary.data.AuthInitModel;
import com.evrinor.mobile.akamaihelperlibrary.data.AuthResourceModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationManager
{
    private static final String TAG = LogUtils.makeLogTag(AuthenticationManager.class);

    /**
     * Null until setAuthInit receives a model; isAuthenticated and the page-name getters treat
     * null as signed out.
     */
    private AuthInitModel mAuthInit;
    private AuthIdentityModel mAuthIdentity;
    /**
     * Keyed by each resource's own code, so a later resource with the same code replaces the
     * earlier one; its own monitor guards iteration and filling.
     */
    private final HashMap<String, AuthResourceModel> mAuthResources;

    /**
     * Bound to the main looper, so the refresh runnable runs on the UI thread; it holds at most
     * the one refresh posted by setupAuthRefreshTimer, because that method and reset first remove
     * every queued callback.
     */
    private Handler mAuthTimeoutHandler = new Handler(Looper.getMainLooper());

    private AuthenticationManager()
    {
        mAuthResources = new HashMap<>();
    }

    /**
     * The holder class is initialized only on the first call, and class initialization runs once
     * even under concurrent calls, so every caller gets the same instance.
     */
    public static AuthenticationManager getInstance()
    {
        return AuthenticationManagerHelper.INSTANCE;
    }

    /**
     * Returns the UID only when the init model reports authenticated and the UID is non-empty;
     * otherwise null, so this never returns an empty string.
     */
    public String getAISUID()
    {
        if (mAuthInit != null && mAuthInit.isAuthenticated() && !mAuthInit.getAisUID().isEmpty())
        {
            return mAuthInit.getAisUID();
        }
        else
        {
            return null;
        }

    }

    /**
     * Signed out gives the literal text "not authenticated" rather than null.
     */
    public String getBDUName()
    {
        if (isAuthenticated())
        {
            return mAuthInit.getBDUName();
        }
        else
        {
            return "not authenticated";
        }
    }

    public boolean isAuthenticated()
    {
        return mAuthInit != null && mAuthInit.isAuthenticated();
    }

    public String getPostalCode(Context context)
    {
        String result;

        // The stored preference wins when the brand forces a postal code or when either auth model
        // or the identity attributes are missing; only a full sign-in reads the identity attributes.
        if (Constants.brand.hasForcedPostalCode() || (mAuthInit == null) || (mAuthIdentity == null)
                || (mAuthIdentity.getIdentity() == null) || (mAuthIdentity.getIdentity().getAttributes() == null))
        {
            result = PrefManager.getPostalCode(context);
        }
        else
        {
            result = mAuthIdentity.getIdentity().getAttributes().getPostalCode();
        }

        return result;
    }

    /**
     * Saves the code, drops session-based schedule caches and optionally notifies session
     * listeners, in that order, before any live stream request.
     */
    public void setPostalCode(final Context context, String postalCode, boolean updateSession)
    {
        PrefManager.setPostalCode(context, postalCode);

        ScheduleManager.getInstance().resetSessionBasedScheduleCaching(context);

        if (updateSession)
        {
            SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction.POSTAL_CODE_UPDATE);
        }

        // A null or empty code is still stored and the caches still reset, but no live stream
        // request is made.
        if (postalCode != null && !postalCode.isEmpty())
        {
            // The request reads the code back through getPostalCode, not the argument, so with a
            // full identity loaded and no forced brand code it sends the identity's postal code
            // instead of the one just saved.
            NetworkRequestManager.addRequests(NetworkRequestBuilder.getLiveStreamRequest(AuthenticationManager.getInstance().getPostalCode(context),
                    null,
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // A failed request clears the visible live streams.
                            SessionManager.getInstance().setVisibleLiveStreams(null, null);
                        }
                    }));
        }
    }

    /**
     * Returns the manager to the signed-out state; stored preferences such as the postal code and
     * page names are left as they are.
     */
    public void reset()
    {
        mAuthInit = null;
        mAuthIdentity = null;
        mAuthResources.clear();
        // Cancels any pending auto-refresh so it cannot pull credentials after sign-out.
        mAuthTimeoutHandler.removeCallbacksAndMessages(null);

        // removeAllCookies with a callback exists from API 21; older releases use the synchronous
        // deprecated call, and the callback here ignores the result.
        if(Build.VERSION.SDK_INT >= 21)
        {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>()
            {
                @Override
                public void onReceiveValue(Boolean value) { }
            });
        }
        else
        {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * A null string clears the init model; malformed JSON is logged and leaves the current model
     * in place.
     */
    public void setAuthInit(String initData)
    {
        try
        {
            AuthInitModel authInit = null;

            if(initData != null)
            {
                authInit = new AuthInitModel(new JSONObject(initData));
            }

            setAuthInit(authInit);
        }
        catch (JSONException e)
        {
            LogUtils.LOGE(TAG, "Failed to set auth init: " + e.getMessage());
        }
    }

    public void setAuthInit(AuthInitModel authInit)
    {
        if (authInit != null)
        {
            LogUtils.LOGD(TAG, "mAuthInit - authentication: " + authInit.isAuthenticated() + ", AisUID: " + authInit.getAisUID());
        }

        mAuthInit = authInit;
    }

    /**
     * Unlike the init setter, a parse failure here stores null and so clears any earlier identity.
     */
    public void setAuthIdentity(String identity)
    {
        AuthIdentityModel authIdentity = null;

        try
        {
            authIdentity = new AuthIdentityModel(new JSONObject(identity));
        }
        catch(JSONException e)
        {
            LogUtils.LOGE(TAG, "Failed to set auth identity: " + e.getMessage());
        }

        setAuthIdentity(authIdentity);
    }

    /**
     * The model is stored even when it, its identity or its attributes are null; getPostalCode
     * then falls back to the preference.
     */
    public void setAuthIdentity(AuthIdentityModel authIdentity)
    {
        if ((authIdentity == null)  || (authIdentity.getIdentity() == null)  || (authIdentity.getIdentity().getAttributes() == null))
        {
            LogUtils.LOGE(TAG, "authIdentity appears to be null!");
        }
        else
        {
            LogUtils.LOGD(TAG, "mAuthIdentity - postal_code: " + authIdentity.getIdentity().getAttributes().getPostalCode() +
                    ", AisUID: " + authIdentity.getIdentity().getAisuid());
        }
        mAuthIdentity = authIdentity;
    }

    /**
     * A null code asks whether any stored resource is authorized; e.g. resources A (denied) and B
     * (authorized) give true for null and false for "A", and an unknown code gives false.
     */
    public boolean isAuthorized(String resourceCode)
    {
        if (resourceCode == null)
        {
            synchronized (mAuthResources)
            {
                for (AuthResourceModel model : mAuthResources.values())
                {
                    if (model.isAuthorized())
                    {
                        return true;
                    }
                }
                return false;
            }
        }
        else
        {
            return mAuthResources.containsKey(resourceCode) && mAuthResources.get(resourceCode).isAuthorized();
        }
    }

    /**
     * After merging, the refresh timer is re-armed from the updated expiry times; this happens
     * outside the lock, which setupAuthRefreshTimer takes again.
     */
    public void addAuthResources(List<JSONObject> resources)
    {
        synchronized (mAuthResources)
        {
            for(JSONObject resource : resources)
            {
                AuthResourceModel newResource = new AuthResourceModel(resource);

                mAuthResources.put(newResource.getResourceCode(), newResource);
            }
        }

        setupAuthRefreshTimer();
    }

    private void setupAuthRefreshTimer()
    {
        mAuthTimeoutHandler.removeCallbacksAndMessages(null);

        synchronized (mAuthResources)
        {
            // This is the current server time in epoch seconds, not a delay; each getExpires value
            // minus it is the remaining time used below.
            long secondsFromNow = ScheduleManager.getInstance().getServerTime().getTimeInMillis() / 1000;
            long minimumTimeToExpire = Long.MAX_VALUE;
            for (AuthResourceModel resourceModel : mAuthResources.values())
            {
                // Keeps the soonest remaining time in seconds, negative for expired resources.
                // Example: expiries 600 s and 20000 s away give 600, so 600000 ms, which the clamp
                // raises to 3600000 (one hour); 20000 s alone would give 20000000 ms, capped at
                // 12600000. With no resources, Long.MAX_VALUE times 1000 wraps to -1000, which
                // also becomes one hour.
                minimumTimeToExpire = Math.min(minimumTimeToExpire, resourceModel.getExpires() - secondsFromNow);
            }

            // Clamp the refresh delay between one hour and three and a half hours
            long refreshTime = Math.min(Math.max(minimumTimeToExpire * 1000,
                    3600000L),
                    12600000L);

            LogUtils.LOGD(TAG, "Setting authentication auto-refresh for " + Converters.getSecondsToTimeString(refreshTime / 1000) + " from now.");

            // When it fires, the runnable passes null plus every resource access code the content
            // manager knows.
            mAuthTimeoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtils.LOGD(TAG, "Authentication auto-refresh triggered; pulling authentication info...");

                    AkamaiHelperWrapper.getInstance().pullAkamaiCredentials(null, ContentManager.getInstance().getAllKnownResourceAccessCodes());
                }
            }, refreshTime);
        }
    }

    /**
     * Checks run in order: content that needs no sign-in is allowed; signed out is refused; signed
     * in with a null resource list is allowed; otherwise at least one listed code must be
     * authorized, so an empty list refuses.
     */
    public boolean isUserAllowedToWatch(Content content)
    {
        if (!content.getAuthentication().required)
        {
            return true;
        }

        if (isAuthenticated())
        {
            if (content.getAuthentication().resources != null)
            {
                for (String jsonResourceItem : content.getAuthentication().resources)
                {
                    // A null entry in the list goes through isAuthorized's any-resource branch.
                    if (isAuthorized(jsonResourceItem))
                    {
                        return true;
                    }
                }
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    public AuthInitModel getAuthInit()
    {
        return mAuthInit;
    }

    /**
     * Returns the raw JSON only for an authorized resource; unknown or unauthorized codes give
     * null.
     */
    public JSONObject getJSONAuthenticationResourceAccess(String mediaChannelResourceCode)
    {
        if (mAuthResources.containsKey(mediaChannelResourceCode) && (mAuthResources.get(mediaChannelResourceCode).isAuthorized()))
        {
            return mAuthResources.get(mediaChannelResourceCode).getRawJson();
        }
        else
        {
            return null;
        }
    }

    public JSONObject getAuthIdentityJson()
    {
        return (mAuthIdentity != null) ? mAuthIdentity.getJson() : null;
    }

    /**
     * Sign-in and sign-out page names are kept exclusive: each setter clears the other, and each
     * getter returns its value only while the auth state matches (signed in for sign-in, signed
     * out for sign-out).
     */
    public String getSignInPageName(Context context)
    {
        String result;

        if (isAuthenticated())
        {
            result = PrefManager.getSignInPageName(context);
        }
        else
        {
            result = null;
        }

        return result;
    }

    public void setSignInPageName(Context context, String signInPageName)
    {
        PrefManager.setSignInPageName(context, signInPageName);
        PrefManager.setSignOutPageName(context, null);
    }

    public String getSignOutPageName(Context context)
    {
        String result;

        if (!isAuthenticated())
        {
            result = PrefManager.getSignOutPageName(context);
        }
        else
        {
            result = null;
        }

        return result;
    }

    public void setSignOutPageName(Context context, String signOutPageName)
    {
        PrefManager.setSignInPageName(context, null);
        PrefManager.setSignOutPageName(context, signOutPageName);
    }

    /**
     * Holder class whose static field creates the singleton on the first getInstance call.
     */
    private static class AuthenticationManagerHelper
    {
        private static final AuthenticationManager INSTANCE = new AuthenticationManager();
    }
}
