package ca.zenvazo.optinlibrary.common.network;

import android.content.Context;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

/**
 * Singleton class that provides the singular request queue to help introduce efficiency to network connections
 */
public final class NetworkRequestManager {
    /**
     * Shared by every caller; it is created once by init() and never replaced.
     */
    private static RequestQueue mRequestQueue;

    private static RetryPolicy sRetryPolicy;

    /**
     * Initialize the request queue and retry policy if it does not already exist
     * @param context The application context
     * @param connectionTimeoutMs The timeout in milliseconds to wait for a response before terminating the connection
     */
    public static synchronized void init(final Context context, final long connectionTimeoutMs) {
        // Logged under Volley's own tag rather than a class tag.
        LogUtils.LOGD(VolleyLog.TAG, "init() called with: context = [" + context + "], connectionTimeoutMs = [" + connectionTimeoutMs + "]");
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
            // The timeout is narrowed to int, so values above Integer.MAX_VALUE wrap. Zero retries
            // with backoff 1 means each request is attempted once with the given timeout.
            sRetryPolicy = new DefaultRetryPolicy(Long.valueOf(connectionTimeoutMs).intValue(), 0, 1f);
        } else {
            // Later calls are ignored, including a different timeout; the first call's values stay
            // in effect.
            LogUtils.LOGW(VolleyLog.TAG, "init: Already called");
        }
    }

    /**
     * Add the request to the queue using the default policy
     * @param request The request to add
     */
    public static void addRequests(final Request... request) {
        // The default is to cache responses.
        addRequests(true, request);
    }

    /**
     * Add the request to the queue
     * @param policy Policy to cache or not. This can provide a little performance increase if the content is not needed by the client
     * @param requests The requests to add
     */
    public static void addRequests(final boolean policy, final Request... requests) {
        if (mRequestQueue != null) {
            // A null varargs array (not just null elements) throws a NullPointerException here.
            for (final Request request : requests) {
                if (request != null) {
                    // Set the cache policy for this request
                    request.setShouldCache(policy);

                    // Remove existing cache entry if one exists
                    if (!policy) {
                        // Removing the stored entry ensures a non-cached request cannot be
                        // answered from an earlier cached response for the same key.
                        mRequestQueue.getCache().remove(request.getCacheKey());
                    }
                    // Every request gets the shared policy, overriding any policy set on it
                    // beforehand.
                    request.setRetryPolicy(sRetryPolicy);
                    mRequestQueue.add(request);
                }
            }
        } else {
            // Adding requests before init() is a programming error and fails loudly instead of
            // silently dropping them.
            throw new RuntimeException("Request queue is null; Did you forget to call init()?");
        }
    }
}
