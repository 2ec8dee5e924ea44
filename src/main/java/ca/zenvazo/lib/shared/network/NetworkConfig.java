/*
 * Holds the settings for connecting to a server: a base Uri, connect, read and write timeouts with
 * their units, a cache directory and size, required headers, global cookies, a logging tag and an
 * SSL flag. Instances come only from the nested Builder, which fills a private working config and
 * hands out a fresh copy from build(). The copy constructor is shared by Builder(NetworkConfig)
 * and build(), so a built config is a separate object from the builder's working one. The header
 * and cookie sets pass through DefensiveUtil.copySet on copy and on each getter call.
 */
package ca.zenvazo.lib.shared.network;

import android.net.Uri;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.util.AppCompatUtil;
import ca.zenvazo.lib.shared.util.DefensiveUtil;
import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Network config.
 */
@Deprecated
public class NetworkConfig {
    /**
     * Base address returned by getBaseUri; only Builder.setBaseUri assigns it.
     */
    private Uri uri;
    /**
     * Each timeout value is read together with its TimeUnit; the default Builder sets all three to
     * 20 seconds.
     */
    private int connectTimeout;
    private TimeUnit connectTimeUnit;
    private int readTimeout;
    private TimeUnit readTimeUnit;
    private int writeTimeout;
    private TimeUnit writeTimeUnit;
    /**
     * Left null with size 0 by the default Builder, since it has no setter for either.
     */
    private File cacheDirectory;
    private int cacheSize;
    /**
     * Stays null until the first setRequiredHeader call creates it.
     */
    private Set<NetworkHeader> requiredHeaders;
    private Set<NetworkCookie> globalNetworkCookies;
    /**
     * No method of this class assigns this private field, so it keeps its default null, yet
     * equals, hashCode and toString include it.
     */
    private String loggingTag;
    private boolean isSslDisabled;

    /**
     * Private, so outside code must go through Builder.
     */
    private NetworkConfig() {}

    /**
     * Reads oc's fields directly, so a null oc throws NullPointerException at the first read;
     * loggingTag is not among the fields copied.
     */
    private NetworkConfig(NetworkConfig oc) {
        this.uri = oc.uri;
        this.connectTimeout = oc.connectTimeout;
        this.connectTimeUnit = oc.connectTimeUnit;
        this.readTimeout = oc.readTimeout;
        this.readTimeUnit = oc.readTimeUnit;
        this.writeTimeout = oc.writeTimeout;
        this.writeTimeUnit = oc.writeTimeUnit;
        this.cacheDirectory = oc.cacheDirectory;
        this.cacheSize = oc.cacheSize;
        // Both sets pass through DefensiveUtil.copySet, while the other fields are assigned as
        // they stand.
        this.requiredHeaders = DefensiveUtil.copySet(oc.requiredHeaders);
        this.globalNetworkCookies = DefensiveUtil.copySet(oc.globalNetworkCookies);
        this.isSslDisabled = oc.isSslDisabled;
    }

    @Override
    public String toString() {
        return "NetworkConfig{" +
                "uri=" + uri +
                ", connectTimeout=" + connectTimeout +
                ", connectTimeUnit=" + connectTimeUnit +
                ", readTimeout=" + readTimeout +
                ", readTimeUnit=" + readTimeUnit +
                ", writeTimeout=" + writeTimeout +
                ", writeTimeUnit=" + writeTimeUnit +
                ", cacheDirectory=" + cacheDirectory +
                ", cacheSize=" + cacheSize +
                ", requiredHeaders=" + requiredHeaders +
                ", globalNetworkCookies=" + globalNetworkCookies +
                ", loggingTag='" + loggingTag + '\'' +
                ", isSslDisabled=" + isSslDisabled +
                '}';
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        // Same reference is equal without comparing fields.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // NetworkConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NetworkConfig networkConfig = (NetworkConfig) o;

        // Primitive fields are compared first because they are cheap and need no null check.
        if (this.connectTimeout != networkConfig.connectTimeout) {
            return false;
        }
        if (this.readTimeout != networkConfig.readTimeout) {
            return false;
        }
        if (this.writeTimeout != networkConfig.writeTimeout) {
            return false;
        }
        if (this.cacheSize != networkConfig.cacheSize) {
            return false;
        }
        if (this.isSslDisabled != networkConfig.isSslDisabled) {
            return false;
        }
        // Two null uris count as equal; a null against a non-null uri does not.
        if (this.uri != null ? !this.uri.equals(networkConfig.uri) : networkConfig.uri != null) {
            return false;
        }
        // TimeUnit is an enum, so comparing references is enough.
        if (this.connectTimeUnit != networkConfig.connectTimeUnit) {
            return false;
        }
        if (this.readTimeUnit != networkConfig.readTimeUnit) {
            return false;
        }
        if (this.writeTimeUnit != networkConfig.writeTimeUnit) {
            return false;
        }
        if (this.cacheDirectory != null ? !this.cacheDirectory.equals(networkConfig.cacheDirectory) : networkConfig.cacheDirectory != null) {
            return false;
        }
        if (this.requiredHeaders != null ? !this.requiredHeaders.equals(networkConfig.requiredHeaders) : networkConfig.requiredHeaders != null) {
            return false;
        }
        if (this.globalNetworkCookies != null ? !this.globalNetworkCookies.equals(networkConfig.globalNetworkCookies) : networkConfig.globalNetworkCookies != null) {
            return false;
        }
        // Reached only if every earlier field matched; the logging tag decides the result.
        return this.loggingTag != null ? this.loggingTag.equals(networkConfig.loggingTag) : networkConfig.loggingTag == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares: each step multiplies by 31 and adds the next
        // field's hash, with 0 for null. For example, a null uri starts at 0, and a connectTimeout
        // of 20 gives 0 * 31 + 20 = 20 before the connect unit is folded in.
        int result = this.uri != null ? this.uri.hashCode() : 0;
        result = 31 * result + this.connectTimeout;
        result = 31 * result + (this.connectTimeUnit != null ? this.connectTimeUnit.hashCode() : 0);
        result = 31 * result + this.readTimeout;
        result = 31 * result + (this.readTimeUnit != null ? this.readTimeUnit.hashCode() : 0);
        result = 31 * result + this.writeTimeout;
        result = 31 * result + (this.writeTimeUnit != null ? this.writeTimeUnit.hashCode() : 0);
        result = 31 * result + (this.cacheDirectory != null ? this.cacheDirectory.hashCode() : 0);
        result = 31 * result + this.cacheSize;
        result = 31 * result + (this.requiredHeaders != null ? this.requiredHeaders.hashCode() : 0);
        result = 31 * result + (this.globalNetworkCookies != null ? this.globalNetworkCookies.hashCode() : 0);
        result = 31 * result + (this.loggingTag != null ? this.loggingTag.hashCode() : 0);
        // The boolean adds 1 when true and 0 when false.
        result = 31 * result + (this.isSslDisabled ? 1 : 0);
        return result;
    }

    /**
     * Gets the server's base {@link Uri}<p/>
     *
     * @return {@link Uri} to be used as base for service calls
     */
    public Uri getBaseUri() {
        return uri;
    }

    /**
     * Gets the connect timeout<p/>
     *
     * @return Connect timeout
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Gets the connect {@link TimeUnit}<p/>
     *
     * @return Connect {@link TimeUnit}
     */
    public TimeUnit getConnectTimeUnit() {
        return connectTimeUnit;
    }

    /**
     * Gets the read timeout<p/>
     *
     * @return Read timeout
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Gets the read {@link TimeUnit}<p/>
     *
     * @return Read {@link TimeUnit}
     */
    public TimeUnit getReadTimeUnit() {
        return readTimeUnit;
    }

    /**
     * Gets the write timeout<p/>
     *
     * @return Write timeout
     */
    public int getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Gets the write {@link TimeUnit}<p/>
     *
     * @return Write {@link TimeUnit}
     */
    public TimeUnit getWriteTimeUnit() {
        return writeTimeUnit;
    }

    /**
     * Cache directory<p/>
     *
     * @return {@link File}
     */
    public File getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * Gets the cache size.<p/>
     *
     * @return Cache size
     */
    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * Gets the required headers for this network config. <p/>
     *
     * @return {@link Set}
     */
    public Set<NetworkHeader> getRequiredHeaders() {
        // Each call passes the field through DefensiveUtil.copySet instead of returning the field
        // itself.
        return DefensiveUtil.copySet(requiredHeaders);
    }

    /**
     * Gets the global network cookies for this network config. <p/>
     *
     * @return {@link Set}
     */
    public Set<NetworkCookie> getGlobalCookies() {
        return DefensiveUtil.copySet(globalNetworkCookies);
    }

    /**
     * Gets the logging tag<p/>
     *
     * @return Logging tag
     */
    public String getLoggingTag() {
        return loggingTag;
    }

    /**
     * Indicates if SSL is disabled.<p/>
     *
     * @return Is SSL Disabled flag
     */
    public boolean isSslDisabled() {
        return isSslDisabled;
    }

    /**
     * Builder<p/>
     */
    public static class Builder {

        private final NetworkConfig networkConfig;
        /**
         * Unit given to all three timeouts by the no-argument constructor.
         */
        public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

        /**
         * Default constructor<p/>
         */
        public Builder() {
            // Only the timeouts and their units get defaults; uri, cache, headers and cookies stay
            // null or 0 and the SSL flag stays false.
            networkConfig = new NetworkConfig();
            networkConfig.connectTimeout = 20;
            networkConfig.connectTimeUnit = DEFAULT_TIME_UNIT;
            networkConfig.readTimeout = 20;
            networkConfig.readTimeUnit = DEFAULT_TIME_UNIT;
            networkConfig.writeTimeout = 20;
            networkConfig.writeTimeUnit = DEFAULT_TIME_UNIT;
        }

        /**
         * Constructor accepting initial values for a {@link NetworkConfig}<p/>
         *
         * @param networkConfig Base config
         */
        public Builder(NetworkConfig networkConfig) {
            // Starts from a copy of the given config, so setters on this builder act on that copy
            // rather than on the config passed in.
            this.networkConfig = new NetworkConfig(networkConfig);
        }

        @Override
        public String toString() {
            return "NetworkConfig.Builder{" +
                    "networkConfig=" + networkConfig +
                    '}';
        }

        /**
         * Sets the server's base {@link Uri}<p/>
         *
         * @param uri This server's base {@link Uri} {@link Uri}
         * @return Current {@link Builder}
         */
        public Builder setBaseUri(Uri uri) {
            this.networkConfig.uri = uri;
            return this;
        }

        /**
         * Adds a require {@link NetworkHeader} for each request<p/>
         *
         * @param networkHeader {@link NetworkHeader}
         * @return This {@link Builder}
         * @throws BMNullArgumentException if the value is null
         */
        public Builder setRequiredHeader(NetworkHeader networkHeader) {
            // Rejects null before the set is created, so the set never gets a null entry.
            if (networkHeader == null) {
                throw new BMNullArgumentException("value can not be null.");
            }
            // Created lazily on the first header, so a config with no headers keeps a null set,
            // not an empty one.
            if (this.networkConfig.requiredHeaders == null) {
                this.networkConfig.requiredHeaders = AppCompatUtil.createSet();
            }
            // Set.add keeps an existing equal element and ignores the new one, so removing it
            // first makes the header passed here the one stored.
            if (this.networkConfig.requiredHeaders.contains(networkHeader)) {
                this.networkConfig.requiredHeaders.remove(networkHeader);
            }
            this.networkConfig.requiredHeaders.add(networkHeader);
            return this;
        }

        /**
         * Builds a {@link NetworkConfig}<p/>
         *
         * @return {@link NetworkConfig}
         */
        public NetworkConfig build() {
            // Returns a copy, so setters called on this builder later do not reach configs already
            // built.
            final NetworkConfig result = new NetworkConfig(networkConfig);
            // Writes the whole config through toString at debug level each time a config is built.
            LogFactory.newInstance().d("NetworkConfig.Builder building " + result.toString());
            return result;
        }
    }
}
