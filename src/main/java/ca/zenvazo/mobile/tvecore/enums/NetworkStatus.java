package ca.zenvazo.mobile.tvecore.enums;

/**
 * The status of network fetch operations. To the user, it can result in a
 * specific kind of view (i.e. error, timeout, empty etc).
 */
public enum NetworkStatus {
    /** No network fetch has been started. */
    INCOMPLETE,
    /** The most recent network fetch was successful (or partially
     * successful). */
    SUCCESS,
    /** The requested URL was empty. */
    URL_NOT_FOUND_ERROR,
    /** The requested resource is not available */
    ITEM_NOT_FOUND_ERROR,
    /** The connection to the server timed out (TimeoutException). */
    TIMEOUT_ERROR,
    /** The socket to a remote server timed out ({@link java.net.SocketTimeoutException}). */
    SOCKET_TIMEOUT_ERROR,
    /** The character encoding is not supported */
    UNSUPPORTED_ENCODING_ERROR,
    /** There was an unexpected protocol-level error (i.e. invalid HTTP). */
    CLIENT_PROTOCOL_ERROR,
    /** There was a problem with the physical connection (disconnect or
     * device out of range, for example). */
    IO_ERROR,
    /** Some or all node JSON is not fetchable */
    JSON_FETCH_ERROR,
    /** Whenever something gets unexpected. */
    GENERAL_NETWORK_ERROR
}
