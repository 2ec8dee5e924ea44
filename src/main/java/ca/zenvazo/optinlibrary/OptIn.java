/*
 * Runs the opt-in flow as a process-wide singleton that holds the current request's activity,
 * listener and phone number. A fresh stored decision answers at once. Otherwise the user is
 * identified by phone number or by a subId fetched from the BISP URL, the decisionState endpoint
 * is asked, and OptInActivity is started as a fallback, with its result returning through
 * onActivityResult. Every path ends in onDecisionState, which hands exactly one answer to the
 * listener and then drops it.
 */
package ca.zenvazo.optinlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ca.zenvazo.optinlibrary.activities.OptInActivity;
import ca.zenvazo.optinlibrary.common.network.NetworkRequestManager;
import ca.zenvazo.optinlibrary.common.utils.DeviceUtils;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;
import ca.zenvazo.optinlibrary.helpers.PreferenceHelper;
import ca.zenvazo.optinlibrary.network.NetworkRequestBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the Opt-In library.
 *
 * Call {@link #setConfig(OptInConfig)}, then {@link #getDecisionState(Activity, OptInListener)};
 * the hosting activity must forward its results to {@link #onActivityResult(int, int, Intent)}
 * and its onStop to {@link #onActivityStop()}.
 */
public final class OptIn {

    // ==============================================================================
    // Static Fields
    // ==============================================================================
    private static final String TAG = LogUtils.makeLogTag(OptIn.class);

    /**
     * Marks the terms screen's result, so onActivityResult can ignore every other request the host
     * activity makes.
     */
    private static final int REQUEST_CODE = 256;

    /**
     * Result code and extras shared with OptInActivity.
     */
    public static final int RESULT_CODE = 257;
    /**
     * Extra keys shared with OptInActivity: the config goes in and the chosen decision comes back.
     */
    private static final String EXTRA_CONFIG = "OptInActivity.OPTIN_CONFIG";
    private static final String EXTRA_DECISION = "OptInActivity.OPTIN_DECISION";

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final OptIn sInstance = new OptIn();

    /**
     * The user's decision on the terms
     */
    public enum DecisionState {
        UNDECIDED("Undecided"),
        OPTED_IN("OptedIn"),
        OPTED_OUT("OptedOut"),
        NOT_APPROPRIATE("NotAppropriate");

        /**
         * The value stored in preferences and exchanged with the decisionState endpoint.
         */
        final String mDecisionState;

        DecisionState(final String strValue) {
            mDecisionState = strValue;
        }

        @Override
        public String toString() {
            return mDecisionState;
        }

        /**
         * Matching ignores case; null or an unknown value throws.
         */
        public static DecisionState from(final String strValue) throws InvalidDecisionStateException {
            // Matching ignores case, so "optedin" and "OPTEDIN" both give OPTED_IN.
            for (DecisionState state : DecisionState.values()) {
                if (state.mDecisionState.equalsIgnoreCase(strValue)) {
                    return state;
                }
            }

            throw new InvalidDecisionStateException("Failed to convert string value \"" + strValue + "\" to a suitable DecisionState");
        }
    }

    /**
     * Receives the outcome of {@link #getDecisionState(Activity, OptInListener)}
     */
    public interface OptInListener {
        /**
         * Called when the terms screen has been started for the user to decide.
         */
        void onOptInActivityOpened();

        /**
         * Called once per request with the decision.
         */
        void onDecisionStateResponse(DecisionState decisionState);
    }

    public static OptIn getInstance() {
        return sInstance;
    }

    // ==============================================================================
    // Fields
    // ==============================================================================
    private OptInConfig mConfig;
    /**
     * Cleared on stop and once the terms screen is started, so it is non-null only while the
     * current request may still open that screen.
     */
    private Activity mActivity;
    /**
     * Non-null only while a request waits for its answer; onDecisionState clears it.
     */
    private OptInListener mListener;
    /**
     * Read from the device on each request that reaches the network; a cached answer leaves the
     * previous value in place.
     */
    private String mPhoneNumber;

    private OptIn() { }

    /**
     * Must be called before getDecisionState, which reads the expiry days, timeout, URLs and token
     * from the config.
     */
    public synchronized void setConfig(final OptInConfig config) {
        mConfig = config;
    }

    /**
     * @return the device's phone number read by the last request, or null
     */
    public synchronized String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Hands the user's decision to the listener. A stored decision younger than
     * decisionStateExpiryDays is used as is; otherwise the decisionState endpoint is asked, and
     * the terms screen is started from the activity when the user is undecided or the endpoint
     * can not be reached.
     */
    public synchronized void getDecisionState(final Activity activity, final OptInListener listener) {
        LogUtils.LOGD(TAG, "getDecisionState() called with: activity = [" + activity + "]");
        mActivity = activity;
        // A new call replaces any listener still waiting, so a late answer to an earlier request
        // goes to this listener.
        mListener = listener;
        // The application context is used for preferences and requests, which can outlive the
        // activity.
        final Context context = activity.getApplicationContext();

        final DecisionState lastDecisionState = PreferenceHelper.getLastDecisionState(context);
        // Expiry counts from the stored timestamp: a decision saved at T with 30 expiry days stays
        // valid until T + 2,592,000,000 ms.
        final long expiryTimestamp = PreferenceHelper.getLastDecisionStateTimestamp(context)
                + TimeUnit.DAYS.toMillis(mConfig.getDecisionStateExpiryDays());
        // UNDECIDED is never served from storage, whatever its age.
        if (lastDecisionState != DecisionState.UNDECIDED && System.currentTimeMillis() < expiryTimestamp) {
            onDecisionState(lastDecisionState);
            return;
        }

        // The request queue is set up only on the network path, before the first request below.
        NetworkRequestManager.init(context, mConfig.getConnectionTimeoutMs());
        mPhoneNumber = DeviceUtils.getPhoneNumber(activity.getApplication());

        // Without a phone number the user is identified by the subId, read once from the BISP.
        if (mPhoneNumber == null && PreferenceHelper.getSubId(context) == null) {
            // On success the subId is stored, so later requests skip this call.
            NetworkRequestManager.addRequests(NetworkRequestBuilder.getBispRequest(
                    mConfig.getBispUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String subId) {
                            PreferenceHelper.setSubId(context, subId);
                            requestDecisionState(context);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.LOGE(TAG, "getBispRequest failed", error);
                            // Without a subId no decision can be asked for this user: the terms are
                            // shown, as when the decisionState endpoint can not be reached.
                            startOptInActivity();
                        }
                    }));
        } else {
            // Reached when either the phone number is known or a subId is already stored, so the
            // URL has an identity.
            requestDecisionState(context);
        }
    }

    /**
     * Stores the decision made on the terms screen and sends it to the decisionState endpoint.
     */
    public synchronized void postDecisionStateToRemote(final Context context, final DecisionState decisionState) {
        // Stored first, so the decision holds even if the post fails.
        PreferenceHelper.setLastDecisionState(context, decisionState);
        // Without an mdn or a subId there is no identity to post for; the decision stays on the device.
        if (mPhoneNumber == null && PreferenceHelper.getSubId(context) == null) {
            return;
        }

        // For OPTED_IN the body is {"decisionState":"OptedIn"}; toString supplies the wire value.
        final JsonObject body = new JsonObject();
        body.addProperty("decisionState", decisionState.toString());
        // Nothing retries the post; both outcomes are only logged.
        NetworkRequestManager.addRequests(false, NetworkRequestBuilder.postDecisionStateRequest(
                getDecisionStateUrl(context),
                body.toString(),
                mConfig.getAuthToken(),
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        LogUtils.LOGD(TAG, "postDecisionStateToRemote: posted [" + decisionState + "]");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGE(TAG, "postDecisionStateToRemote failed", error);
                    }
                }));
    }

    /**
     * Reads the decision from the terms screen's result; a screen closed without one counts as
     * NOT_APPROPRIATE. Results for other requests are ignored.
     */
    public synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        DecisionState decisionState = null;
        // A result code other than RESULT_CODE, such as the cancel from Back, leaves decisionState
        // null.
        if (resultCode == RESULT_CODE && data != null) {
            decisionState = (DecisionState) data.getSerializableExtra(EXTRA_DECISION);
        }
        onDecisionState(decisionState != null ? decisionState : DecisionState.NOT_APPROPRIATE);
    }

    /**
     * Forgets the hosting activity, so a decisionState response arriving later does not start the
     * terms screen from a stopped activity.
     */
    public synchronized void onActivityStop() {
        LogUtils.LOGD(TAG, "onActivityStop() called");
        // mListener is kept, so a request already at the network still answers, with UNDECIDED in
        // place of the terms screen.
        mActivity = null;
    }

    // ==============================================================================
    // Private Methods
    // ==============================================================================

    /**
     * The user is identified as on the terms request: mdn when the phone number is known, subId
     * otherwise.
     */
    private String getDecisionStateUrl(final Context context) {
        // For example, a base URL ending in /decisionState and phone number 123 give
        // ".../decisionState?mdn=123"; with no phone number the stored subId is used instead.
        return mConfig.getDecisionStateUrl() + "?"
                + (mPhoneNumber != null ? "mdn=" + mPhoneNumber : "subId=" + PreferenceHelper.getSubId(context));
    }

    private void requestDecisionState(final Context context) {
        // Called directly from getDecisionState, or after the BISP call has stored a subId.
        NetworkRequestManager.addRequests(false, NetworkRequestBuilder.getDecisionStateRequest(
                getDecisionStateUrl(context),
                mConfig.getAuthToken(),
                new Response.Listener<DecisionState>() {
                    @Override
                    public void onResponse(DecisionState decisionState) {
                        LogUtils.LOGD(TAG, "getDecisionStateRequest: DecisionState = [" + decisionState + "]");
                        // A remote UNDECIDED is not stored; the user decides on the terms screen
                        // instead.
                        if (decisionState == DecisionState.UNDECIDED) {
                            startOptInActivity();
                            return;
                        }
                        // A remote decision restarts the expiry like one made on this device.
                        if (decisionState != DecisionState.NOT_APPROPRIATE) {
                            // NOT_APPROPRIATE is passed on but not stored here, so it never starts
                            // a new expiry period.
                            PreferenceHelper.setLastDecisionState(context, decisionState);
                        }
                        onDecisionState(decisionState);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The terms screen deals with a missing connection itself (reload / skip).
                        LogUtils.LOGE(TAG, "getDecisionStateRequest failed", error);
                        startOptInActivity();
                    }
                }));
    }

    /**
     * Locks like the public methods, since it reads and clears the shared activity field.
     */
    private synchronized void startOptInActivity() {
        // The hosting activity stopped meanwhile: the user is asked on a later request.
        if (mActivity == null) {
            // The listener still gets an answer for this request: UNDECIDED.
            onDecisionState(DecisionState.UNDECIDED);
            return;
        }

        // The config travels as an extra, so the terms screen reads the same settings.
        mActivity.startActivityForResult(new Intent(mActivity, OptInActivity.class).putExtra(EXTRA_CONFIG, mConfig), REQUEST_CODE);
        // The activity is dropped once used; the listener stays until onActivityResult delivers
        // the decision.
        mActivity = null;
        if (mListener != null) {
            mListener.onOptInActivityOpened();
        }
    }

    /**
     * Each request gets one answer.
     */
    private void onDecisionState(final DecisionState decisionState) {
        // Taking and clearing the listener before calling it makes any later call for the same
        // request a no-op. It also lets the listener start a new request from inside the callback
        // without that request's listener being wiped.
        final OptInListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onDecisionStateResponse(decisionState);
        }
    }
}
