package ca.zenvazo.lib.shared.network;

import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logging interceptor that logs all network communications to the specified tag.
 * */
@Deprecated
public class NetworkLoggingInterceptor implements Interceptor {
    private final Log log;

    /**
     * Default constructor
     * @param loggingTag logging tag for this logger
     * */
    public NetworkLoggingInterceptor(String loggingTag) {
        // The tag given here is used only for this interceptor's log and is not read from
        // NetworkConfig.
        this.log = LogFactory.newInstance(loggingTag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        log.v("Network received request " + request.toString());
        // Proceeds with the original request object; no request rewriting happens in this
        // interceptor.
        final Response response = chain.proceed(chain.request());
        // bytes() reads the body fully into memory and closes it, so the body cannot be read
        // again after this line. A null body would throw here.
        final byte[] responseBytes = response.body().bytes();
        log.v("Received response " + request.toString());
        // Because the original body was consumed above, the response is rebuilt with a new body
        // holding the same bytes and content type, so later interceptors and callers can still read
        // it.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBytes))
                .build();
    }
}
