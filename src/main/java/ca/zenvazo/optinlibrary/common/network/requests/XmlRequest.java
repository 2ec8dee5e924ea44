/*
 * Wraps a Volley network response body in a namespace-aware XmlPullParser and hands that parser to
 * the success listener. The body is decoded to text first, using the charset named in the response
 * headers, and the parser reads from that string. The listener receives the parser itself and must
 * pull the events from it. Construction and delivery go through BaseRequest.
 */
package ca.zenvazo.optinlibrary.common.network.requests;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Network request that will send the supplied body to the supplied REST url using the supplied content type and headers.
 */
public class XmlRequest extends BaseRequest<XmlPullParser> {
    public XmlRequest(final int method, final String url, final String body, final String bodyContentType, final Map<String, String> headers,
                      final Response.Listener<XmlPullParser> listener, final Response.ErrorListener errorListener) {
        super(method, url, body, bodyContentType, headers, listener, errorListener);
    }

    public XmlRequest(final String url, final Map<String, String> headers, final Response.Listener<XmlPullParser> listener,
                      final Response.ErrorListener errorListener) {
        // GET with no body and the default content type.
        this(Method.GET, url, null, null, headers, listener, errorListener);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(final NetworkResponse response) {
        try {
            // Create pull Parser factory
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Lets callers read namespace URIs and local names; without it, prefixed names come
            // back as raw qualified names.
            factory.setNamespaceAware(true);

            // Generate parser and load the response
            final XmlPullParser xmlPullParser = factory.newPullParser();
            // The whole body is decoded into a String before parsing. An unsupported charset
            // throws here and goes to the error path, unlike the fallback in StringRequest.
            xmlPullParser.setInput(new StringReader(new String(response.data, HttpHeaderParser.parseCharset(response.headers))));
            return Response.success(xmlPullParser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to generate valid xml from response", e);
            // Failures in creating the factory, configuring the parser or decoding the body are
            // logged and delivered as a VolleyError that holds the raw response.
            return Response.error(new VolleyError(response));
        }
    }
}
