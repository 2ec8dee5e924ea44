/*
 * Decodes a Volley network response body into a String and returns it together with the cache
 * entry built from the response headers. Construction and delivery go through BaseRequest, as for
 * the other request types.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Network request that will send the supplied body to the supplied REST url using the supplied content type and headers.
 */
public class StringRequest extends BaseRequest<String> {
    public StringRequest(final int method, final String url, final String body, final String bodyContentType, final Map<String, String> headers,
                         final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        super(method, url, body, bodyContentType, headers, listener, errorListener);
    }

    public StringRequest(final String url, final Map<String, String> headers, final Response.Listener<String> listener,
                         final Response.ErrorListener errorListener) {
        // GET with no body, so BaseRequest sends no bytes and uses Volley's default content type.
        this(Method.GET, url, null, null, headers, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(final NetworkResponse response) {
        try {
            // Cache headers are parsed before decoding, so both the normal path and the fallback
            // path return the same cache entry.
            final Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            try {
                final String stringResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return Response.success(stringResponse, cacheEntry);
            } catch (final UnsupportedEncodingException e) {
                // If the charset named in the headers is unsupported, the bytes are decoded with
                // the platform default charset instead of failing.
                final String stringResponse = new String(response.data);
                return Response.success(stringResponse, cacheEntry);
            }
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to generate valid string from response", e);
            // Any other failure is logged and reported to the error listener as a VolleyError that
            // carries the raw response.
            return Response.error(new VolleyError(response));
        }
    }
}
