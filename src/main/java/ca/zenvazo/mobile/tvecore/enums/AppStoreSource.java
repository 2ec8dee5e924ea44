package ca.zenvazo.mobile.tvecore.enums;

/**
 * Identifies the current App Store source.
 */
public enum AppStoreSource {
    /**
     * UNKNOWN is the fallback when the source can't be matched to a store.
     */
    UNKNOWN,
    AMAZON,
    GOOGLE
}
