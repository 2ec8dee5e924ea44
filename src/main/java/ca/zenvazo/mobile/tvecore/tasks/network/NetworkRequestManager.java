/*
 * Keeps one process-wide Volley request queue and one shared retry policy, both created by the
 * first init call. addRequests marks each non-null request as cacheable, attaches that policy and
 * queues it. reset clears the queue's response cache. init must run before addRequests, since the
 * queue and policy are null until then.
 */
package ca.zenvazo.mobile.tvecore.tasks.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public class NetworkRequestManager
{
    // Members
    private static RequestQueue mRequestQueue;
    private static RetryPolicy sRetryPolicy;

    public synchronized static void init(Context context)
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(context);
            // Every added request gets a 10 second first timeout and up to 3 retries. Each retry
            // grows the timeout by 1.5 times itself, giving 10000, 25000 and then 62500 ms.
            sRetryPolicy = new DefaultRetryPolicy(10000, 3, 1.5F);
        }
    }

    public static void addRequests(Request... requests)
    {
        if (requests != null)
        {
            for (Request request : requests)
            {
                if (request != null)
                {
                    request.setShouldCache(true);
                    request.setRetryPolicy(sRetryPolicy);
                    mRequestQueue.add(request);
                }
            }
        }
    }

    public static void removeRequest(Request request)
    {
        request.cancel();
    }

    public static void reset()
    {
        if (mRequestQueue != null)
        {
            mRequestQueue.getCache().clear();
        }
    }
}
