/*
 * Assembles Retrofit service clients over a freshly built OkHttpClient using the settings of a
 * NetworkConfig. The Builder copies the config and seeds the scalars and Gson converters; the
 * constructor then adds an auth interceptor at the front and a logging interceptor at the end of
 * the interceptor list. Each newRetrofitClient call wires converters, required headers,
 * interceptors, cache, timeouts, cookies and optional TLS setup into a new client, stores that
 * client for equals and hashCode, and returns the generated service proxy.
 */
package ca.zenvazo.lib.shared.network;

import android.net.Uri;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.network.auth.AuthProvider;
import ca.zenvazo.lib.shared.util.DefensiveUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@Deprecated
public class Network {
    private static final MediaType DEFAULT = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private NetworkConfig networkConfig;
    private List<Interceptor> interceptors;
    private List<Converter.Factory> converters;
    private OkHttpClient okHttpClient;
    private SimpleCookieJar cookieJar;
    private Log log = LogFactory.newInstance();

    private Network(NetworkConfig networkConfig,
                    List<Converter.Factory> converters,
                    List<Interceptor> interceptors,
                    AuthProvider authProvider) {
        this.networkConfig = networkConfig;
        this.interceptors = interceptors;
        this.converters = converters;
        if (authProvider != null) {
            // Index 0 places the auth interceptor before any caller-supplied ones, and the logging
            // interceptor appended next runs last, so it records requests after the other
            // interceptors have changed them. The list is the Builder's own list, so these
            // additions go into it.
            this.interceptors.add(0, new AuthProviderInterceptor(authProvider));
        }
        this.interceptors.add(new NetworkLoggingInterceptor(networkConfig.getLoggingTag()));
    }
    
    public <T> T newRetrofitClient(Class<T> retrofitService) {
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        retrofitBuilder.baseUrl(networkConfig.getBaseUri().toString());

        // One thread with an unbounded queue, so Retrofit callbacks for this client run one at a
        // time, in order, on a background thread rather than the Android main thread.
        ThreadPoolExecutor callbackExecutor = new ThreadPoolExecutor(1, 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        retrofitBuilder.callbackExecutor(callbackExecutor);

        setUpConverterFactories(retrofitBuilder);
        setUpInterceptors(clientBuilder);
        setUpCache(clientBuilder);
        setUpCookieJar(clientBuilder);
        
        if (networkConfig.isSslDisabled()) {
            applySslCertificates(clientBuilder);
        }
        // Each client gets its own unbounded cached thread pool for executing calls.
        clientBuilder.dispatcher(new Dispatcher(Executors.newCachedThreadPool()));

        // Each call replaces the stored client, so equality and hash code follow the client from
        // the most recent newRetrofitClient call.
        okHttpClient = clientBuilder.build();
        retrofitBuilder.client(okHttpClient);
        return retrofitBuilder.build().create(retrofitService);
    }
    
    private void setUpCache(OkHttpClient.Builder clientBuilder) {
        final File cacheDirectory = networkConfig.getCacheDirectory();
        final int cacheSize = networkConfig.getCacheSize();
        
        // A cache is configured only when both a directory and a positive size are given; a
        // missing directory is created, and failure to create it aborts client creation with
        // IllegalArgumentException.
        if (cacheDirectory != null && cacheSize > 0) {
            if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                throw new IllegalArgumentException("could not create " + cacheDirectory);
            }
            
            final Cache cache = new okhttp3.Cache(cacheDirectory, cacheSize);
            clientBuilder.cache(cache);
        }
    }
    
    private void setUpCookieJar(OkHttpClient.Builder clientBuilder) {
        // Each client gets a new jar seeded with the configured global cookies, so clients built
        // from one Network do not share cookies received later. This method also applies the three
        // timeouts.
        cookieJar = new SimpleCookieJar(networkConfig.getGlobalCookies());
        
        clientBuilder.connectTimeout(networkConfig.getConnectTimeout(), networkConfig.getConnectTimeUnit())
                     .readTimeout(networkConfig.getReadTimeout(), networkConfig.getReadTimeUnit())
                     .writeTimeout(networkConfig.getWriteTimeout(), networkConfig.getWriteTimeUnit())
                     .cookieJar(cookieJar);
    }
    
    private void setUpConverterFactories(Retrofit.Builder retrofitBuilder) {
        // Retrofit consults factories in insertion order; the Builder puts scalars before Gson so
        // String and primitive bodies are not claimed by Gson, which accepts any type.
        if (converters != null) {
            for (Converter.Factory factory : converters) {
                retrofitBuilder.addConverterFactory(factory);
            }
        }
    }
    
    private void setUpInterceptors(OkHttpClient.Builder clientBuilder) {
        Set<NetworkHeader> requiredHeaders = networkConfig.getRequiredHeaders();
        
        // The header interceptor is added ahead of the list, so it runs before the auth
        // interceptor, caller interceptors and logging. getRequiredHeaders must not return null.
        if (!requiredHeaders.isEmpty()) {
            clientBuilder.addInterceptor(new RequestHeaderInterceptor(requiredHeaders));
        }
        
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
    }
    
    
    @Override
    public String toString() {
        return "Network{" +
                "networkConfig=" + networkConfig +
                '}';
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        Network network = (Network) o;
        
        return okHttpClient.equals(network.okHttpClient);
        
    }
    
    @Override
    public int hashCode() {
        return okHttpClient.hashCode();
    }
    
    private void applySslCertificates(OkHttpClient.Builder clientBuilder) {
        X509TrustManager trustManager = null;
        SSLContext sslcontext;
        try {
            // Initialising with a null KeyStore loads the platform's default trust anchors; the
            // first X509TrustManager found is used.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // If no X509 manager exists or any step throws, the builder is left untouched and
            // OkHttp keeps its default socket factory.
            if (trustManager == null) {
                return;
            }
            sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
            return;
        }

        clientBuilder.sslSocketFactory(sslcontext.getSocketFactory(), trustManager);
    }

    private static class AuthProviderInterceptor implements Interceptor {
        private final AuthProvider authProvider;

        private AuthProviderInterceptor(AuthProvider authProvider) {
            this.authProvider = authProvider;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // Each AuthProvider method may throw UnsupportedOperationException to opt out; the
            // matching variable then stays null and that part of the rewrite is skipped.
            Uri.Builder uriBuilder = null;
            NetworkConfig networkConfig = null;

            try {
                uriBuilder = authProvider.getUriBuilder(Uri.parse(chain.request().url().toString()).buildUpon());
            } catch (UnsupportedOperationException e) {}

            try {
                networkConfig = authProvider.getNetworkConfigBuilder(null).build();
            } catch (UnsupportedOperationException e) {}

            Request.Builder requestBuilder = chain.request().newBuilder();
            if (uriBuilder != null) {
                requestBuilder.url(uriBuilder.toString());
            }

            if (networkConfig != null) {
                for (NetworkCookie networkCookie : networkConfig.getGlobalCookies()) {
                    // Each global cookie from the provider's config is appended as a separate
                    // request header named after the cookie, not as a Cookie header; addHeader
                    // keeps any existing values of that name.
                    requestBuilder.addHeader(networkCookie.getName(), networkCookie.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        }
    }
    
    private static class RequestHeaderInterceptor implements Interceptor {
        private final Set<NetworkHeader> networkHeaders;
        
        private RequestHeaderInterceptor(Set<NetworkHeader> networkHeaders) {
            this.networkHeaders = DefensiveUtil.copySet(networkHeaders);
        }
        
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            for (NetworkHeader networkHeader : networkHeaders) {
                // header() replaces any value already present under that name, so required headers
                // override ones set earlier.
                builder.header(networkHeader.getName(), networkHeader.getValue());
            }

            return chain.proceed(builder.build());
        }
    }

    private static class SimpleCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        private SimpleCookieJar(Set<NetworkCookie> cookies) {
            // The fixed URL only gives Cookie.parse a host, so seeded cookies take that host as
            // their domain.
            HttpUrl url = HttpUrl.parse("http://www.sample-host.example");
            for (NetworkCookie cookie : cookies) {
                this.cookies.add(Cookie.parse(url, cookie.getName() + "=" + cookie.getValue()));
            }
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> _cookies) {
            for (Cookie newCookie : _cookies) {
                for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    // A new cookie replaces any stored one with the same name, domain and path; a
                    // cookie of the same name on another path stays.
                    if (old.name().equals(newCookie.name()) && old.domain().equals(newCookie.domain())
                            && old.path().equals(newCookie.path())) {
                        it.remove();
                    }
                }
            }
            cookies.addAll(_cookies);
        }

        @Override
        public synchronized List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
            // Every stored cookie is returned for every URL, with no domain, path or expiry
            // matching; returning a copy keeps callers from changing the jar while other threads
            // use it.
            return new ArrayList<>(cookies);
        }
    }
    
    public static class Builder {
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final NetworkConfig.Builder networkConfigBuilder;
        private Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
        private Converter.Factory scalarConverterFactory = ScalarsConverterFactory.create();
        private AuthProvider authProvider;

        public Builder(NetworkConfig networkConfig) {
            if (networkConfig == null) {
                throw new BMNullArgumentException("network config can not be null.");
            }
            // The supplied config is wrapped in a NetworkConfig.Builder and built again in
            // build().
            this.networkConfigBuilder = new NetworkConfig.Builder(networkConfig);
            converterFactories.add(scalarConverterFactory);
            converterFactories.add(gsonConverterFactory);
        }
        
        public Network build() {
            final NetworkConfig config = networkConfigBuilder.build();
            // The Builder's own lists are passed, not copies, so the Network constructor's
            // additions go into them.
            final Network network = new Network(config, converterFactories, interceptors, authProvider);
            
            LogFactory.newInstance().d("Network.Builder completed building " + network.toString());
            
            return network;
        }
    }

}
