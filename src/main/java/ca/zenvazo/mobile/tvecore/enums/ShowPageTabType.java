/*
 * Plain enum with no fields; the declaration order sets the ordinals.
 */
package ca.zenvazo.mobile.tvecore.enums;

/**
 * Kinds of tab on a show page.
 */
public enum ShowPageTabType {
    ABOUT,
    EPISODES,
    CLIPS,
    COLLECTION,
    WEBTILE
}
