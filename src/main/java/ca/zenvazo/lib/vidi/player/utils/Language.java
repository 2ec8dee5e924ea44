/*
 * Two languages; valueOf accepts exactly "EN" or "FR".
 */
package ca.zenvazo.lib.vidi.player.utils;

/**
 * Content and UI languages; see Language.kt for the locale and brand config keys.
 */
public enum Language {
    EN,
    FR
}
