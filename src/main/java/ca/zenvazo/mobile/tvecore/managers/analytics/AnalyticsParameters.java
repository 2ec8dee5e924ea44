package ca.zenvazo.mobile.tvecore.managers.analytics;

import ca.zenvazo.mobile.tvecore.data.Network;

/**
 * Read-only view of the values a provider may attach to an event. Any getter may return null.
 */
public interface AnalyticsParameters {
    /**
     * The site section of this screen
     */
    public String getSiteSection();

    /**
     * Optional - sub-sections below the site section
     */
    public String[] getSubSections();

    /**
     * The page name of this screen
     */
    public String getPageName();

    /**
     * The user's authentication status
     */
    public String getAuthenticationStatus();

    /**
     * The app version
     */
    public String getAppVersion();

    /**
     * Identifies which video playback product is being used
     */
    public String getVideoPlaybackHardware();

    /**
     * The network associated with this screen
     */
    public Network getAssociatedNetwork();
}
