/*
 * Turns a Volley network response into a Gson JsonElement, inflating the body first when the
 * server marks it as gzip-encoded. The constructors pass everything to BaseRequest, which supplies
 * the headers, the UTF-8 body and the content type. Volley then calls parseNetworkResponse with
 * the raw bytes and hands a success to BaseRequest.deliverResponse or an error to the error
 * listener.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Network request that will send the supplied body to the supplied REST url using the supplied content type and headers.
 */
public class JsonRequest extends BaseRequest<JsonElement> {
    public JsonRequest(final int method, final String url, final String body, final String bodyContentType, final Map<String, String> headers,
                       final Response.Listener<JsonElement> listener, final Response.ErrorListener errorListener) {
        super(method, url, body, bodyContentType, headers, listener, errorListener);
    }

    /**
     * GET with no body and no content type, so BaseRequest falls back to Volley's default content
     * type.
     */
    public JsonRequest(final String url, final Map<String, String> headers, final Response.Listener<JsonElement> listener,
                       final Response.ErrorListener errorListener) {
        this(Method.GET, url, null, null, headers, listener, errorListener);
    }

    @Override
    protected Response<JsonElement> parseNetworkResponse(final NetworkResponse response) {
        try {
            final String contentEncoding = response.headers.get("Content-Encoding");
            // The match ignores case and checks for a substring, so a value such as "GZIP" or
            // "x-gzip" also selects decompression; a missing header leaves the bytes untouched.
            final boolean gzipEncoding = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");

            final ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            // The charset is read from the Content-Type header, and Volley's default is used when
            // none is named.
            final InputStreamReader isr = new InputStreamReader(gzipEncoding ? new GZIPInputStream(bais) : bais, HttpHeaderParser.parseCharset(response.headers));
            final JsonElement jsonResponse = new JsonParser().parse(isr);

            if (jsonResponse != null) {
                return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Thrown only to reach the catch below, so a null parse takes the same error path
                // as any other failure.
                throw new NullPointerException("Json response is null");
            }
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to generate valid json from response", e);
            // Bad gzip data, malformed JSON and the null case all become a VolleyError that wraps
            // the raw response.
            return Response.error(new VolleyError(response));
        }
    }
}
