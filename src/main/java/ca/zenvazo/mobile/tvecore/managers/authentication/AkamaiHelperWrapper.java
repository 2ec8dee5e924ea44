package ca.zenvazo.mobile.tvecore.managers.authentication;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Toast;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.BackgroundHandler;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;
import com.evrinor.mobile.akamaihelperlibrary.tasks.AkamaiCallbackListener;
import com.evrinor.mobile.akamaihelperlibrary.tasks.JsonTaskListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Singleton built on first getInstance() through the holder class.
 */
public class AkamaiHelperWrapper extends AkamaiCallbackListener {

    public static AkamaiHelperWrapper getInstance() {
        return LazyLoader.INSTANCE;
    }

    private static class LazyLoader {
        private static final AkamaiHelperWrapper INSTANCE = new AkamaiHelperWrapper();
    }

    //Static data field(s)
    private static AkamaiHelper mAkamaiHelper;
    /**
     * init() must run before the first getInstance(), because the constructor reads this field to
     * pick the device form.
     */
    private static Application mApplication;

    //Member constant data field(s)
    private final String TAG = LogUtils.makeLogTag(getClass());
    private final BackgroundHandler mBackgroundHandler = new BackgroundHandler();


    /**
     * Runs once. The tablet flag is fixed here from the device form of the application passed to
     * init().
     */
    private AkamaiHelperWrapper() {
        mAkamaiHelper = new AkamaiHelper(Constants.brand.getWebAuthUrl(),
                Constants.brand.getWebAuthUrn(),
                Constants.brand.getWebAuthBrand(),
                Constants.brand.getWebAuthPlatform(),
                Constants.brand.getWebAuthEnv(),
                HelperMethods.getDeviceForm(mApplication) == DeviceForm.Tablet);
    }

    public static void init(final Application application) {
        mApplication = application;
    }

    public AkamaiHelper getAkamaiHelper() {
        return mAkamaiHelper;
    }

    /**
     * Applies the synced authentication values.
     */
    @Override
    public void onAkamaiSuccess(final JSONObject init, final JSONObject identity, final List<JSONObject> resourceAccess) {

        // All handling runs on the background handler, so this callback returns right away.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                //CookieManager.flush() is only available on API21+
                if (Build.VERSION.SDK_INT >= 21) {
                    final CookieManager cookieManager = CookieManager.getInstance();
                    // Flushes cookies so that the stored auth state matches the web session.
                    cookieManager.flush();           //ensures cookie cache is synchronized
                }

                // Init is stored before isAuthenticated() is checked, and a null init is stored as
                // null.
                AuthenticationManager.getInstance().setAuthInit(init != null ? init.toString() : null);

                // Identity and resource access are stored only for authenticated users.
                if (AuthenticationManager.getInstance().isAuthenticated()) {
                    //identity
                    AuthenticationManager.getInstance().setAuthIdentity((identity != null) ? identity.toString() : null);

                    //resource access
                    AuthenticationManager.getInstance().addAuthResources(resourceAccess);

                    //TVEC-999: an authenticated user without resource access is forcefully logged out
                    if (!AuthenticationManager.getInstance().isAuthorized(null)) {
                        // An authenticated user with no resource access is logged out remotely
                        // before anything else happens.
                        LogUtils.LOGW(TAG, "User has no resource access as far as we can tell. Force logging them out (TVEC-999)");

                        //live/immediately log the user out.
                        mAkamaiHelper.forceLogout(getAuthenticationTimeout(), new JsonTaskListener() {
                            @Override
                            public void onSuccess(JSONObject result, String resultText) {
                                // Success and failure both end in postLogout, so local state is
                                // reset even if the remote logout fails.
                                postLogout();
                            }

                            @Override
                            public void onFailure(String errorText) {
                                postLogout();
                            }

                            private void postLogout() {

                                //reset local authentication, report the sign-out and pull the credentials again
                                AuthenticationManager.getInstance().reset();
                                AnalyticsManager.getInstance(null).UserSignsOut(new AnalyticsParametersModel(mApplication));
                                // Pulls again with every known resource code. That result comes
                                // back through onAkamaiSuccess, which then takes the
                                // unauthenticated branch.
                                pullAkamaiCredentials(null, ContentManager.getInstance().getAllKnownResourceAccessCodes());
                            }
                        });

                        //this error is only shown if the user has an active data lock
                        if (SessionManager.getInstance().hasAnActiveDataLock()) {
                            // This message is shown only when a data lock is active; the logout
                            // itself happens either way.
                            Toast.makeText(mApplication, mApplication.getString(R.string.auth_failed_resource_codes), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //this user is properly resourced, update their LiveStreams
                        NetworkRequestManager.addRequests(NetworkRequestBuilder.getLiveStreamRequest(AuthenticationManager.getInstance().getPostalCode(mApplication), null, null));

                        // Properly resourced users get fresh live streams, a schedule cache reset
                        // and a LOGIN notification.
                        ScheduleManager.getInstance().resetSessionBasedScheduleCaching(mApplication);
                        SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction.LOGIN);
                    }
                } else {
                    // When not authenticated, the schedule cache is reset and the stored postal
                    // code is restored before listeners get the LOGOUT notification.
                    ScheduleManager.getInstance().resetSessionBasedScheduleCaching(mApplication);

                    //if we're not authenticated, restore the locally stored postal code
                    AuthenticationManager.getInstance().setPostalCode(mApplication, PrefManager.getPostalCode(mApplication), false);

                    SessionManager.getInstance().notifyAuthenticationUpdated(AuthenticationListener.AuthenticationAction.LOGOUT);
                }

                // > let our UserDALClient know that the authentication changed
                UserDALClient.getInstance().sync();

                // The sync call above and this logging run on every branch, including forced
                // logouts.
                LogUtils.LOGD(TAG, "Sync authentication values (init): " + (init == null ? "null" : init.toString()));
                LogUtils.LOGD(TAG, "Sync authentication values (identity): " + (identity == null ? "null" : identity.toString()));
                LogUtils.LOGD(TAG, "Sync authentication values (resourceAccess): " + (resourceAccess == null ? "null" : HelperMethods.listToString(resourceAccess)));
            }
        });
    }

    /**
     * Failure handler included to completely implement {@link AkamaiCallbackListener}
     *
     * @param init   may be non-null if we at least received auth init data
     * @param errors may be null or empty if an unknown type of error occurred
     */
    @Override
    public void onAkamaiFailure(final JSONObject init, final String errors) {
        // Failures are only logged; no stored auth state changes.
        LogUtils.LOGE(TAG, "Failed to sync authentication values: " + (init == null ? "null" : init.toString()) + " :: " + errors);
    }

    /**
     * Pull the user's credentials from Akamai to verify authentication status.
     *
     * @param listener      optional listener that is notified after this wrapper has handled the result; pass null if not needed
     * @param resourceCodes the resource codes to request
     */
    public void pullAkamaiCredentials(final AkamaiCallbackListener listener, final String... resourceCodes) {
        // The wrapper handles each result first, and only then is the optional listener called, so
        // the listener sees state that is already updated.
        mAkamaiHelper.pullAkamaiCredentials(getAuthenticationTimeout(), new AkamaiCallbackListener() {
            @Override
            public void onAkamaiSuccess(final JSONObject init, final JSONObject identity, final List<JSONObject> resourceAccess) {
                AkamaiHelperWrapper.this.onAkamaiSuccess(init, identity, resourceAccess);

                if (listener != null) {
                    final Handler callerHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
                    // Queued behind the wrapper's own handling, then handed back to the calling thread.
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAkamaiSuccess(init, identity, resourceAccess);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onAkamaiFailure(final JSONObject init, final String errors) {
                AkamaiHelperWrapper.this.onAkamaiFailure(init, errors);

                if (listener != null) {
                    listener.onAkamaiFailure(init, errors);
                }
            }
        }, resourceCodes);
    }

    public static int getAuthenticationTimeout() {
        // 30 seconds in milliseconds, used for both pulls and forced logouts.
        return 30 * 1000;
    }
}
