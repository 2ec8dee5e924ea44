package ca.zenvazo.lib.vidi.player.cast;

/**
 * cast supported versions
 */
public enum CastVersion {
    V1,
    V3
}
