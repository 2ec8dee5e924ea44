package ca.zenvazo.lib.shared.network.auth;

import android.net.Uri;

import ca.zenvazo.lib.shared.network.NetworkConfig;

/**
 * This class should be extended by library users to provide an auth mechanism for the 'lib'
 */
@Deprecated
public abstract class AuthProvider {

    /**
     * Gets called by the lib, so that the library user can apply the properties he wants to the
     * builder passed
     *
     * @param networkConfigBuilder {@link NetworkConfig.Builder}
     * @return the current {@link NetworkConfig.Builder} where the properties needed have been applied
     */
    public NetworkConfig.Builder getNetworkConfigBuilder(NetworkConfig.Builder networkConfigBuilder) {
        // The default throws UnsupportedOperationException, so subclasses must override this
        // method before the lib calls it.
        throw new UnsupportedOperationException();
    }

    /**
     * Gets called by the lib, so that the library user can apply the query params he wants to the
     * builder passed
     *
     * @param uriBuilder {@link Uri.Builder} the builder being used in the current request
     * @return the current {@link Uri.Builder} where the properties needed have been applied
     */
    public Uri.Builder getUriBuilder(Uri.Builder uriBuilder){
        // Also throws UnsupportedOperationException by default; subclasses that provide query
        // params must override it.
        throw new UnsupportedOperationException();
    }
}
