/*
 * Adapts the library's WebAuthDialog to the app by answering its configuration hooks (login or
 * logout mode, exception list, brand color, resource codes, timeout and helper instance) and
 * reacting to its login, logout, error and cancel callbacks. A login pushes the returned user data
 * into AkamaiHelperWrapper, stores CAPI credentials and analytics identity in VidiPlayerManager
 * and PrefManager, and records LOGIN. A logout resets AuthenticationManager, clears the wrapper
 * and CAPI info, flushes cookies and records LOGOUT. When the library tears the dialog down,
 * teardown re-pulls credentials on a background thread, waits for the answer, then reports the
 * recorded action to the listener on the UI thread before calling teardownInternal. A data
 * retention lock is held from onStart to onStop.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import ca.zenvazo.lib.shared.analytics.events.AnalyticsEvent;
import ca.zenvazo.lib.vidi.capi.CapiAuthInfo;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.CancelledListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.VidiPlayerManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.managers.authentication.AkamaiHelperWrapper;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.spacego.R;

import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;
import com.evrinor.mobile.akamaihelperlibrary.WebAuthDialog;
import com.evrinor.mobile.akamaihelperlibrary.data.AuthenticationData;
import com.evrinor.mobile.akamaihelperlibrary.tasks.AkamaiCallbackListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

/**
 * This Dialog is the authentication dialog that simply provides the required information to the
 * core library and that displays the WebView. This is used as a Dialog anywhere it is required.
 */
public class TVEWebAuthDialog extends WebAuthDialog
{
    private final String TAG = LogUtils.makeLogTag(this.getClass());

    /**
     * Fixed at construction and returned by isLogin, so one instance stays in either login or
     * logout mode.
     */
    private boolean mIsLogin;
    private AuthenticationListener mListener;
    private CancelledListener mCancelledListener;
    /**
     * Null until onUserLoggedIn or onUserLoggedOut runs; teardown reports to the listener only
     * when it is set, so a cancel or error alone reports nothing.
     */
    private AuthenticationListener.AuthenticationAction mLastAuthenticationAction;

    /**
     * Sets every field and returns this so newInstance can configure in one expression; the values
     * live in plain fields, not in fragment arguments.
     */
    private TVEWebAuthDialog build(boolean isLogin, AuthenticationListener listener, CancelledListener cancelledListener)
    {
        this.mIsLogin = isLogin;
        this.mListener = listener;
        this.mCancelledListener = cancelledListener;
        this.mLastAuthenticationAction = null;

        return this;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with the release in onStop, so the lock is held only while the dialog is started.
        SessionManager.getInstance().acquireDataRetentionLock();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        SessionManager.getInstance().releaseDataRetentionLock();
    }

    @Override
    protected boolean isLogin(final Context context)
    {
        // The context is not consulted; the answer is the flag passed to newInstance.
        return this.mIsLogin;
    }

    @Override
    protected List<String> getWebAuthExceptions(Context context)
    {
        return Constants.brand.getWebAuthExceptions();
    }

    @Override
    protected int getBrandColor(Context context)
    {
        ContentManager.getInstance().getAggregateNetwork();

        // The result is the fixed default brand color resource.
        return this.getResources().getColor(R.color.default_brand_color);
    }

    @Override
    protected String[] getKnownResourceCodes(List<Pair<String, Boolean>> upcomingResourceCodes)
    {
        // A null or empty list skips logging; known codes are returned in every case.
        if(upcomingResourceCodes != null && !upcomingResourceCodes.isEmpty())
        {
            for(final Pair<String, Boolean> resourceCode : upcomingResourceCodes)
            {
                // since we know this is coming down the wire, let's store this in our known codes so we know (ASAP) that it is a valid resource code
                ContentManager.getInstance().logSeenResourceAccessCode(resourceCode.first);
            }
        }

        return ContentManager.getInstance().getAllKnownResourceAccessCodes();
    }

    @Override
    protected int getRequestTimeoutMillis()
    {
        return AkamaiHelperWrapper.getAuthenticationTimeout();
    }

    @Override
    protected AkamaiHelper getAkamaiHelperInstance()
    {
        return AkamaiHelperWrapper.getInstance().getAkamaiHelper();
    }

    @Override
    protected void onUserLoggedOut()
    {
        // Passing nulls to onAkamaiSuccess stands where onUserLoggedIn passes real user, IdP and
        // resource data.
        AuthenticationManager.getInstance().reset();
        AkamaiHelperWrapper.getInstance().onAkamaiSuccess(null, null, null);
        AnalyticsManager.getInstance(null).UserSignsOut(new AnalyticsParametersModel());
        // The host may be null; the snackbar is then skipped, and the rest of the logout still
        // runs.
        final Activity host = mActivity.get();
        if(host != null)
        {
            // The snackbar is posted to the UI thread because this callback is not assumed to run
            // on it.
            host.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    HelperMethods.snackbarFrom(host, R.string.auth_logged_out, 0).show();
                }
            });
        }

        // Recorded so teardown can report LOGOUT to the listener.
        this.mLastAuthenticationAction = AuthenticationListener.AuthenticationAction.LOGOUT;

        // CookieManager.flush exists only from Lollipop (API 21) on; older versions skip
        // persisting cookies here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().flush();
        }

        VidiPlayerManager.getInstance().clearCapiInfo();
    }

    @Override
    protected void onLogoutAttempt()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    protected void onError(String code, String description)
    {
        // The code and description go only to the log; the user sees a generic connection error,
        // and the recorded action is left unchanged.
        LOGE(TAG, "WebAuth encountered an error: " + code + " :: " + description);

        final Activity host = mActivity.get();
        if(host != null)
        {
            host.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    HelperMethods.snackbarFrom(host, R.string.connection_error, 0).show();
                }
            });
        }
    }

    @Override
    protected void onUserLoggedIn(AuthenticationData authenticationData, JSONObject userInfo, JSONObject idpInfo, List<JSONObject> resources, String capiUsername, String capiPassword)
    {
        // Order: sign-in analytics, confirmation snackbar with remote message CFM-01, a one-second
        // pause, then the wrapper update, the LOGIN record and the player setup.
        AnalyticsManager.getInstance(null).UserSignsIn(new AnalyticsParametersModel());
        final Activity host = mActivity.get();
        if(host != null)
        {
            host.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    HelperMethods.snackbarFrom(host,RemoteDestinationConfigManager.getInstance().getMessageValue("CFM-01"),
                            0).show();
                }
            });
        }

        // Short pause before propagating the login result
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            // An interrupt only prints the trace and cuts the pause short; the login result is
            // still propagated.
            e.printStackTrace();
        }

        // Must run before teardown, whose credential pull reads AuthenticationManager's state.
        AkamaiHelperWrapper.getInstance().onAkamaiSuccess(userInfo, idpInfo, resources);
        this.mLastAuthenticationAction = AuthenticationListener.AuthenticationAction.LOGIN;

        initVidiAuth(userInfo, capiUsername, capiPassword);
    }

    private void initVidiAuth(JSONObject userInfo, String capiUsername, String capiPassword)
    {
        // CAPI info is set when either value is non-empty: username "u" with an empty password
        // gives CapiAuthInfo("u", ""); both empty or null clears it to null.
        if(!TextUtils.isEmpty(capiUsername) || !TextUtils.isEmpty(capiPassword))
        {
            VidiPlayerManager.getInstance().setCapiInfo(new CapiAuthInfo(capiUsername, capiPassword));
        }
        else
        {
            VidiPlayerManager.getInstance().setCapiInfo(null);
        }

        String userId = null;
        String idp = null;

        // With null userInfo both userId and idp stay null and are stored as null.
        if(userInfo != null)
        {
            // parse and set the userId
            userId = userInfo.optString("aisuid");

            // parse and set the IdP name from the first IdP entry
            JSONObject idps = userInfo.optJSONObject("idps");
            if(idps != null)
            {
                // Takes the name from the entry whose key keys() returns first; any further IdP
                // entries are ignored.
                idp = idps.optJSONObject(idps.keys().next()).optString("name");
            }
        }

        Bundle authBundle = new Bundle();
        // The user id and the IdP name go under the keys the analytics read, as in
        // PrefManager.getVidiAuthBundle.
        authBundle.putString("user_id", userId);
        authBundle.putString("authentication_bdu", idp);

        // Submit an analytics event that the user has signed in successfully
        VidiPlayerManager.getInstance().submitAnalyticsEvent(new AnalyticsEvent("application_auth_sign_in", authBundle));

        // Set the authentication information so that VidiManager can submit the appropriate
        // authentication information if it requests initialization.
        PrefManager.setVidiAuthInfo(getActivity(), userId, idp);
    }

    @Override
    protected void onLoginAttempt()
    {
        // Resets AuthenticationManager before the new login, and tags the attempt event with the
        // stored identity because this attempt's user is not known yet.
        AnalyticsManager.getInstance(null).UserSignInAttempt(new AnalyticsParametersModel());
        AuthenticationManager.getInstance().reset();
        VidiPlayerManager.getInstance().submitAnalyticsEvent
                (new AnalyticsEvent("application_auth_attempt", PrefManager.getVidiAuthBundle(getActivity())));
    }

    @Override
    protected void onCancelled()
    {
        // A null cancel listener makes cancelling a no-op here; the recorded action is not
        // touched.
        if(mCancelledListener != null)
        {
            mCancelledListener.cancelled();
        }
    }

    public static TVEWebAuthDialog newInstance(boolean isLogin, AuthenticationListener listener, CancelledListener cancelledListener)
    {
        return new TVEWebAuthDialog().build(isLogin, listener, cancelledListener);
    }

    @Override
    protected void teardown()
    {
        LOGD(TAG, "teardown() called");

        // The loader stays visible while the background credential check runs.
        showLoader();

        // Runs off the UI thread because the latch await below blocks.
        HandlerHelper.runOnBackgroundThread(new Runnable()
        {
            @Override
            public void run()
            {
                // manually confirm authenticated state of the user
                final CountDownLatch waitForAuth = new CountDownLatch(1);
                // A one-count latch plus an atomic flag, since the callbacks may run on another
                // thread than the waiter.
                final AtomicBoolean isAuthenticated = new AtomicBoolean(false);
                AkamaiHelperWrapper.getInstance().pullAkamaiCredentials(new AkamaiCallbackListener()
                {
                    @Override
                    public void onAkamaiSuccess(JSONObject userObject, JSONObject idpInfo, List<JSONObject> resources)
                    {
                        // Success records AuthenticationManager's own state, not just the success
                        // callback; both paths count down so the await returns.
                        isAuthenticated.set(AuthenticationManager.getInstance().isAuthenticated());
                        waitForAuth.countDown();
                    }

                    @Override
                    public void onAkamaiFailure(JSONObject userObject, String description)
                    {
                        isAuthenticated.set(false);
                        waitForAuth.countDown();
                    }
                });

                // The await has no timeout and returns once either callback fires; an interrupt is
                // logged and the teardown proceeds anyway.
                try
                {
                    // wait for auth to complete
                    waitForAuth.await();
                }
                catch (InterruptedException e)
                {
                    LOGE(TAG, "Interrupted while waiting for auth");
                }

                HandlerHelper.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // notify the listener of the last authentication action
                        if(mListener != null && mLastAuthenticationAction != null)
                        {
                            // The listener hears the action before teardownInternal clears the
                            // dialog.
                            mListener.onAuthenticationUpdated(mLastAuthenticationAction);
                        }

                        // proceed to clear out this dialog
                        teardownInternal();
                    }
                });
            }
        });
    }
}
