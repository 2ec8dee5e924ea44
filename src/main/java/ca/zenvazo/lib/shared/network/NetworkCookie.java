/*
 * Immutable name and value pair for one request cookie; neither is checked, so either may be null.
 */
package ca.zenvazo.lib.shared.network;

/**
 * A cookie sent with every request.
 */
@Deprecated
public class NetworkCookie {
    private final String name;
    private final String value;

    public NetworkCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
