/*
 * Mutable per-session holder that starts signed out with null user, page and provider, plus
 * authentication status labels.
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

public class OmnitureSessionInfo {
    static String ANALYTICS_AUTHENTICATED = "authenticated";
    static String ANALYTICS_NOT_AUTHENTICATED = "not authenticated";
    boolean isLoggedIn = false;
    String userId = null;
    String pageName = null;
    String providerName = null;

    OmnitureSessionInfo() {
    }
}
