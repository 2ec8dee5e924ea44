/*
 * Immutable header whose equals and hashCode use only the name, so a header named "Accept" with
 * value "a" equals one with value "b" and shares its hash; the value is never compared.
 */
package ca.zenvazo.lib.shared.network;

/**
 * A header added to every request. Headers are equal when their names are, so setting a header
 * again replaces its value.
 */
@Deprecated
public class NetworkHeader {
    private final String name;
    private final String value;

    public NetworkHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NetworkHeader && name.equals(((NetworkHeader) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
