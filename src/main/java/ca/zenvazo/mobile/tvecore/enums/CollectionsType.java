/*
 * Maps collection type names to constants, each paired with an optional axis value; lookup by name
 * ignores case and falls back to UNKNOWN.
 */
package ca.zenvazo.mobile.tvecore.enums;

public enum CollectionsType {

    CONTENT("Content","contents"),
    MEDIA("Media","medias"),
    TABS("Tabs",null),
    UNKNOWN("Unknown",null)
    ;

    private String value;
    private String axisValue;

    CollectionsType(String value, String axisValue) {
        this.value = value;
        this.axisValue = axisValue;
    }

    public String getValue() {
        return value;
    }
    /**
     * Null for TABS and UNKNOWN.
     */
    public String getAxisValue() { return axisValue; }

    // Need to override this so that the value can simply be used as a string
    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Compares against each display value ignoring case, so "media" returns MEDIA; null or
     * unmatched text such as "Videos" returns UNKNOWN.
     */
    public static CollectionsType getEnum(String value){
        for (CollectionsType collectionType : CollectionsType.values()) {
            if (collectionType.getValue().equalsIgnoreCase(value)) {
                return collectionType;
            }
        }
        return UNKNOWN;
    }
}
