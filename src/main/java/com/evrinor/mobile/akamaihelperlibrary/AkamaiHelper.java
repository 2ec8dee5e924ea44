/*
 * Builds login, logout and API request URLs from values fixed in the constructor, and runs a
 * chained fetch of init, identity and per-code resource access data through PullJsonTask. Results
 * are stored on, and reported through, the AkamaiCallbackListener that the caller passes in.
 * BmAuthAndroidInterface receives JSON messages from a web page and maps them by their "type"
 * field onto AuthenticationCallbacks. The login URL starts from mBaseURL, while API URLs start
 * from AkamaiConstants.AKAMAI_BASE_URL followed by mUrn.
 */
package com.evrinor.mobile.akamaihelperlibrary;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evrinor.mobile.akamaihelperlibrary.data.AuthenticationData;
import com.evrinor.mobile.akamaihelperlibrary.tasks.AkamaiCallbackListener;
import com.evrinor.mobile.akamaihelperlibrary.tasks.JsonTaskListener;
import com.evrinor.mobile.akamaihelperlibrary.tasks.PullJsonTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for building Akamai API URLs and pulling Akamai credentials.
 */
public class AkamaiHelper {
    /** Log tag; the fully qualified class name */
    private static final String TAG = AkamaiHelper.class.getName();

    /**
     * Read only by getLoginUrl; API request URLs never use it.
     */
    private final String mBaseURL;
    /**
     * Placed between AKAMAI_BASE_URL and the path segment of every API request URL.
     */
    private final String mUrn;

    private final String mBrand;
    private final String mPlatform;
    private final String mEnvironment;
    private final boolean mIsTablet;
    /**
     * Varargs array from the constructor; both null and empty mean that no extra parameter is
     * appended to the login URL.
     */
    private final String[] mExtras;

    /**
     * For userAuthenticated and error, shouldExit is true only when the message carried a "cmd" of
     * "close".
     */
    public interface AuthenticationCallbacks {
        void userAuthenticated(AuthenticationData serverResponse, boolean shouldExit);
        void userExit();
        void error(String errorCode, String message, boolean shouldExit);
    }

    public static class BmAuthAndroidInterface {

        private AuthenticationCallbacks mCallbacks;

        public BmAuthAndroidInterface(AuthenticationCallbacks callbacks) {
            mCallbacks = callbacks;
        }

        @JavascriptInterface public void sendMessage(String jsonDataString) {
            Log.d(TAG, "Received WebAuth message: " + jsonDataString);

            // Both null and the literal text "undefined" are logged and dropped, and no callback
            // is invoked.
            if (jsonDataString != null && !jsonDataString.equals("undefined")) {
                try {
                    // parse the data object
                    JSONObject jsonData = new JSONObject(jsonDataString);
                    Log.d(TAG, "Received WebAuth message of type: " + jsonData.getString("type"));

                    switch (jsonData.getString("type")) {
                        // These two types are handled alike: the whole message is turned into
                        // AuthenticationData and passed on with the shouldExit flag.
                        case "fullfiled_authZNo":
                        case "fullfiled_authenticated":
                            mCallbacks.userAuthenticated(AuthenticationData.from(
                                            jsonData),
                                    jsonData.has("cmd") && jsonData.getString("cmd").equals("close"));
                            break;
                        case "error":
                            // The "error" object must hold both "code" and "message"; if either is
                            // missing, the JSONException handler below reports the failure
                            // instead.
                            mCallbacks.error(jsonData.getJSONObject("error").getString("code"),
                                    jsonData.getJSONObject("error").getString("message"),
                                    jsonData.has("cmd") && jsonData.getString("cmd").equals("close"));
                            break;
                        case "userClose":
                            mCallbacks.userExit();
                            break;
                        // Only JSONException is caught below, so this exception leaves
                        // sendMessage.
                        default: throw new RuntimeException("Unknown message received from web auth api: "+jsonDataString);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing server response: "+jsonDataString);
                    e.printStackTrace();
                    // Any malformed message or missing key is reported as code "null", with
                    // shouldExit forced to true.
                    mCallbacks.error("null", e.getMessage(), true);
                }
            } else {
                Log.e(TAG, "Message is empty or is undefined; ignoring");
            }
        }
    }

    public String getLoginUrl() {
        // Values are concatenated without encoding; brand b, platform p, environment e and no
        // tablet give base?brand=b&platform=p&env=e&isTablet=false.
        String loginUrl = mBaseURL + "?brand=" + mBrand + "&platform=" + mPlatform + "&env=" + mEnvironment + "&isTablet=" + mIsTablet;
        if (mExtras != null && mExtras.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(loginUrl);
            // Extras are joined with ";" into a single parameter, so the extras x and y become
            // &extra=x;y.
            stringBuilder.append("&extra=");
            for (String extra : mExtras) {
                stringBuilder.append(extra);
                stringBuilder.append(";");
            }
            // Drops the separator left after the last extra; the list is non-empty at this point,
            // so one is always there.
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(";"));
            loginUrl = stringBuilder.toString();
        }

        return loginUrl;
    }

    public String getLogoutUrl() { return buildAkamaiApiRequestUrl(AkamaiConstants.SLO, null); }

    /**
     * construct the full Akamai Api Url for a request; the identifier is only used for resource access
     * @param construct the AkamaiConstant
     * @param identifier resource identifier (may be null for other options)
     */
    public String buildAkamaiApiRequestUrl(AkamaiConstants construct, String identifier) {
        // For RESOURCE_ACCESS with identifier abc, the result is the base URL, then mUrn, then
        // /identity/resourceAccess/abc. A null identifier is concatenated as the text "null", and
        // every other constant ignores the identifier.
        String craftedUrl;
        switch(construct) {
            case RESOURCE_ACCESS: craftedUrl = construct.toString() + identifier;
                break;
            default: craftedUrl = construct.toString();
                break;
        }
        return AkamaiConstants.AKAMAI_BASE_URL.toString() + this.mUrn + craftedUrl;
    }

    public static String getAkamaiHostName() {
        URL url = null;
        try {
            url = new URL(AkamaiConstants.AKAMAI_BASE_URL.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed base URL yields the literal string "null" rather than a null reference.
        return url != null ? url.getHost() : "null";
    }

    /**
     * Sends a POST to the SLO URL and gives the outcome to the listener as is.
     */
    public void forceLogout(int timeoutMillis, JsonTaskListener listener) {
        // perform logout task
        new PullJsonTask(getLogoutUrl(), timeoutMillis, listener, PullJsonTask.Method.POST).execute();
    }

    /**
     * The requests run in a fixed order: init, then identity, then every resource code at once.
     * The identity task is built first but is started only from the init success handler. Each
     * failure goes to onAkamaiFailure with a null init.
     */
    public void pullAkamaiCredentials(final int timeoutMillis, final AkamaiCallbackListener akamaiListener, final String... resourceAccessCodes) {
        Log.d(TAG, "Request to pull Akamai Credentials with Resource Access Codes: " + Arrays.toString(resourceAccessCodes));
        /** Identity Step Two (runs after Step One succeeds) **/
        final PullJsonTask identityTask = new PullJsonTask(
                buildAkamaiApiRequestUrl(AkamaiConstants.IDENTITY, null),
                timeoutMillis,
                new JsonTaskListener() {
                    @Override public void onSuccess(JSONObject idData, String ai) {
                        akamaiListener.setIdentity(idData);
                        akamaiListener.setAi(ai);
                        // The resource step is skipped when there are no codes or when the
                        // listener's softCheckIfAuthenticated is false; success is then reported
                        // with whatever the listener holds.
                        if (resourceAccessCodes == null || resourceAccessCodes.length == 0 || !akamaiListener.softCheckIfAuthenticated()) {
                            akamaiListener.onAkamaiSuccess(akamaiListener.getInit(), akamaiListener.getIdentity(), akamaiListener.getResourceAccess());
                        } else {
                            // Counts down once per successful code response, so onAkamaiSuccess
                            // fires once, after the last one. With three codes the count goes 3,
                            // 2, 1, 0. If any request fails, the count never reaches zero, and
                            // onAkamaiFailure may be called once per failed code.
                            final AtomicInteger resourceCounter = new AtomicInteger(resourceAccessCodes.length);
                            for (final String resourceCode : resourceAccessCodes) {
                                new PullJsonTask(
                                        buildAkamaiApiRequestUrl(AkamaiConstants.RESOURCE_ACCESS, resourceCode),
                                        timeoutMillis,
                                        new JsonTaskListener() {
                                            @Override public void onSuccess(JSONObject resourceData, String az) {
                                                Log.d(TAG, "Got Resource Access Code [" + resourceCode + "]: " + (resourceData != null ? resourceData.toString() : "null"));
                                                akamaiListener.addResourceAccess(resourceData);
                                                // Each response overwrites az, so the last response
                                                // to arrive sets the value.
                                                akamaiListener.setAz(az);
                                                if (resourceCounter.addAndGet(-1) == 0) {
                                                    akamaiListener.onAkamaiSuccess(akamaiListener.getInit(), akamaiListener.getIdentity(), akamaiListener.getResourceAccess());
                                                }
                                            }

                                            @Override public void onFailure(String failedResponse) {
                                                akamaiListener.onAkamaiFailure(null, failedResponse);
                                            }
                                        },
                                        PullJsonTask.Method.GET).execute();
                            }
                        }
                    }

                    @Override public void onFailure(String failedResponse) {
                        akamaiListener.onAkamaiFailure(null, failedResponse);
                    }
                },
                PullJsonTask.Method.GET
        );


        /** Identity Step One **/
        new PullJsonTask(
                buildAkamaiApiRequestUrl(AkamaiConstants.INIT, null),
                timeoutMillis,
                new JsonTaskListener() {
                    @Override public void onSuccess(JSONObject initData, String at) {
                        akamaiListener.setInit(initData);
                        // The init data is stored on the listener before identity starts, so the
                        // final success callback can read it back through getInit.
                        identityTask.execute();
                    }

                    @Override public void onFailure(String failedResponse) {
                        akamaiListener.onAkamaiFailure(null, failedResponse);
                    }
                },
                PullJsonTask.Method.GET
        ).execute();

    }

    // -- ctor -----------------------------------------------------------------------------------

    public AkamaiHelper(String baseUrl, String urn, String brand, String platform, String environment, boolean isTablet, String... extras) {
        mBaseURL = baseUrl;
        mUrn = urn;

        mBrand = brand;
        mPlatform = platform;
        mEnvironment = environment;
        mIsTablet = isTablet;
        mExtras = extras;
    }
}
