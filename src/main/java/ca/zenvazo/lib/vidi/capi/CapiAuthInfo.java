/*
 * Immutable pair of Content API credentials in public final fields, set once by the constructor.
 */
package ca.zenvazo.lib.vidi.capi;

/**
 * Content API credentials: the authorization identity (ai) and the authorization (az).
 */
public class CapiAuthInfo {

    public final String ai;
    public final String az;

    public CapiAuthInfo(String ai, String az) {
        this.ai = ai;
        this.az = az;
    }
}
