package ca.zenvazo.optinlibrary.network;

import android.text.TextUtils;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.common.network.requests.JsonRequest;
import ca.zenvazo.optinlibrary.common.network.requests.StringRequest;
import ca.zenvazo.optinlibrary.common.network.requests.XmlRequest;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.exceptions.InvalidDecisionStateException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class to wrap common logic to build network requests.
 *
 * All static methods in this class return network requests. This class is responsible to wrap
 * calls that are REST-related and exposes friendly results for those calls.
 */
public final class NetworkRequestBuilder {

    // ==============================================================================
    // Static Fields
    // ==============================================================================
    private static final String TAG = LogUtils.makeLogTag(NetworkRequestBuilder.class);

    /**
     * These shared defaults are copied into every authorized request's header map and never sent
     * on their own.
     */
    private static final HashMap<String, String> DEFAULT_HEADERS = new HashMap<String, String>() {
        {
            put("Accept", "application/json");
        }
    };

    // ==============================================================================
    // Network Requests
    // ==============================================================================
    /**
     * Get the strings contained in the terms and conditions page
     * @param url URL for accessing resource (terms and condition's url)
     * @param authToken the bearer token sent in the Authorization header
     * @param successListener contains the action to do when the request returns
     *                        successfully, using the framework's Volley Response object
     * @param errorListener contains the action to do when the request fails, using
     *                      the framework's Volley ErrorListener object
     * @return an executable Volley's StringRequest object
     */
    public static StringRequest getTermsAndConditions(
            String url,
            final String authToken,
            final Response.Listener<String> successListener,
            final Response.ErrorListener errorListener) {
        // A fresh map is built for each request so the token is never written into
        // DEFAULT_HEADERS.
        final HashMap<String, String> headers = new HashMap<String, String>() {
            {
                putAll(DEFAULT_HEADERS);
                // A null token produces the literal header "Bearer null".
                put("Authorization", "Bearer " + authToken);
            }
        };

        // The token is masked in logs, while the URL is logged in full.
        LogUtils.LOGD(TAG, "getTermsAndConditions() called with: " +
                "url = [" + url + "], " +
                "authToken = [***]");

        return new StringRequest(
                url,
                headers,
                successListener,
                errorListener);
    }

    /**
     * Creates a request to get the current user decisionState for the active configuration
     *
     * @param url The URL to make the call to
     * @param authToken the bearer token sent in the Authorization header
     * @param successListener Successful callback. A DecisionState enum object is returned
     * @param errorListener Error callback
     * @return Prepared JsonRequest to send
     */
    public static JsonRequest getDecisionStateRequest(
            String url,
            final String authToken,
            final Response.Listener<OptIn.DecisionState> successListener,
            final Response.ErrorListener errorListener) {

        final HashMap<String, String> headers = new HashMap<String, String>() {
            {
                putAll(DEFAULT_HEADERS);
                put("Authorization", "Bearer " + authToken);
            }
        };

        LogUtils.LOGD(TAG, "getDecisionStateRequest() called with: " +
                "url = [" + url + "], " +
                "authToken = [***]");

        return new JsonRequest(
                url,
                headers,
                new Response.Listener<JsonElement>() {
                    @Override
                    public void onResponse(final JsonElement response) {
                        // Parsing moves off the delivery thread, and results are posted back to
                        // the UI thread below.
                        HandlerHelper.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Getting the value from the response.
                                    String decisionStateString = GsonHelper.getAsStringSafe(
                                            response.getAsJsonObject(),
                                            "decisionState");

                                    if (decisionStateString == null) {
                                        throw new InvalidDecisionStateException(
                                                "Field decisionState is null in response");
                                    }

                                    final OptIn.DecisionState decisionState
                                            = OptIn.DecisionState.from(decisionStateString);

                                    HandlerHelper.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null successListener is not checked and would
                                            // throw on the UI thread.
                                            successListener.onResponse(decisionState);
                                        }
                                    });
                                } catch (IllegalStateException | InvalidDecisionStateException error) {
                                    // With no errorListener, parsing failures are dropped
                                    // silently.
                                    if (errorListener != null) {
                                        // Because we're in a background thread, we need to send the
                                        // error using a handler...
                                        final VolleyError errorResponse = new VolleyError(error);
                                        HandlerHelper.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorListener.onErrorResponse(errorResponse);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                },
                errorListener);
    }

    /**
     * Creates a request to send the new DecisionState value.
     *
     * @param url The URL to call
     * @param body A JSON Object representing the body of the request
     * @param authToken the bearer token sent in the Authorization header
     * @param successListener SuccessFul callback. There will not be any response
     * @param errorListener Error callback
     * @return Prepared StringRequest to send
     */
    public static StringRequest postDecisionStateRequest(
            String url,
            String body,
            final String authToken,
            final Response.Listener<Void> successListener,
            final Response.ErrorListener errorListener) {
        final HashMap<String, String> headers = new HashMap<String, String>() {
            {
                putAll(DEFAULT_HEADERS);
                put("Authorization", "Bearer " + authToken);
            }
        };

        // The request body is logged in full, while the token is masked.
        LogUtils.LOGD(TAG, "postDecisionStateRequest() called with: " +
                "url = [" + url + "], " +
                "requestBody = [" + body + "], " +
                "authToken = [***]");

        return new StringRequest(
                Request.Method.POST,
                url,
                body,
                "application/json",
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The endpoint is expected to answer with an empty body, and any
                            // content is treated as an error.
                            if (response.length() > 0) {
                                throw new IllegalStateException("Expected empty response; received \"" +
                                        response + "\"");
                            }

                            // Success carries no payload, so null is passed.
                            successListener.onResponse(null);
                        } catch (IllegalStateException error) {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(new VolleyError(error));
                            }
                        }
                    }
                },
                errorListener);
    }

    /**
     * Reads the BISP and extract the value which will be used as the SubId
     * @param url URL for accessing the BISP resource
     * @param successListener contains the action to do when the request returns
     *                        successfully, using the framework's Volley Response object
     * @param errorListener contains the action to do when the request fails, using
     *                      the framework's Volley ErrorListener object
     * @return an executable Volley's XmlRequest object
     */
    public static  XmlRequest getBispRequest(
            String url,
            final Response.Listener<String> successListener,
            final Response.ErrorListener errorListener) {
        LogUtils.LOGD(TAG, "getBispRequest() called with: url = [" + url + "]");

        // No headers are passed, so this request goes out without Accept or Authorization headers.
        return new XmlRequest(
                url,
                null,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(final XmlPullParser response) {
                        HandlerHelper.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int eventType = response.getEventType();
                                    // Tags are scanned in document order, and only the first
                                    // subId2 element found is used.
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        if(eventType == XmlPullParser.START_TAG) {
                                            // The tag name is matched ignoring case, so "SUBID2"
                                            // also matches.
                                            if("subId2".equalsIgnoreCase(response.getName())) {
                                                eventType = response.next();

                                                // Skips events between the start tag and its text;
                                                // for an empty element this stops at the end tag,
                                                // whose text is null.
                                                while (eventType != XmlPullParser.TEXT
                                                        && eventType != XmlPullParser.END_TAG
                                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                                    LogUtils.LOGD(TAG, "Looping until we find TEXT node");
                                                    eventType = response.next();
                                                }
                                                final String subId2 = response.getText();

                                                // Whitespace-only text passes this check, since only
                                                // null or zero length is rejected.
                                                if (TextUtils.isEmpty(subId2)) {
                                                    throw new IllegalStateException(
                                                            "Field subId2 is null or empty");
                                                }

                                                HandlerHelper.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        successListener.onResponse(subId2);
                                                    }
                                                });
                                                // Returning stops the parse after the first match,
                                                // so later subId2 tags are ignored.
                                                return;
                                            }
                                        }

                                        // If no subId2 tag is ever found, the error listener is
                                        // called after the loop.
                                        eventType = response.next();
                                    }
                                    // No subId2 tag in the document: the error listener is notified
                                    throw new IllegalStateException("Field subId2 not found");
                                } catch (IOException | IllegalStateException | XmlPullParserException error) {
                                    if (errorListener != null) {
                                        // Because we're in a background thread, we need to send the error
                                        // using a handler...
                                        final VolleyError errorResponse = new VolleyError(error);
                                        HandlerHelper.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorListener.onErrorResponse(errorResponse);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                },
                errorListener);
    }
}
