package ca.zenvazo.optinlibrary.common.network.requests;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network request that will send the supplied body to the supplied REST url using the supplied content type and headers.
 */
abstract class BaseRequest<T> extends Request<T> {
    protected final String TAG = LogUtils.makeLogTag(this);

    private final String mRequestBody;

    private final String mRequestBodyContentType;

    private final Map<String, String> mRequestHeaders;

    private final Response.Listener<T> mSuccessListener;

    BaseRequest(final int method, final String url, final String body, final String bodyContentType, final Map<String, String> headers,
                final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mRequestBody = body;
        this.mRequestBodyContentType = bodyContentType;
        this.mRequestHeaders = headers;
        this.mSuccessListener = listener;
    }

    /**
     * This will call the request's success listener to allow the success callback to be properly executed
     * @param response Object of type T
     */
    @Override
    protected final void deliverResponse(final T response) {
        // A null listener is allowed; the response is parsed and then discarded.
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // The stored map is returned as is, so changes made by the caller after construction are
        // visible in later requests.
        return mRequestHeaders == null ? new HashMap<String, String>() : mRequestHeaders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final byte[] getBody() {
        try {
            // A null body means no body is sent, which is what the GET constructors rely on.
            return (mRequestBody != null) ? mRequestBody.getBytes("utf-8") : null;
        } catch (final UnsupportedEncodingException uee) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getBodyContentType() {
        // Without a supplied type, Volley's default form-encoded content type is used.
        return mRequestBodyContentType == null ? super.getBodyContentType() : mRequestBodyContentType;
    }
}
