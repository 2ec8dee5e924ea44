/*
 * Mutable holder of per-screen analytics values. Callers fill it through setters and pass it to
 * AnalyticsManager, whose providers read the values through the AnalyticsParameters getters.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;

public class AnalyticsParametersModel implements AnalyticsParameters {
    public String SiteSection = null;
    public String[] SubSections = null;
    public String PageName = null;
    public String AppVersion = null;
    public String VideoPlaybackHardware = null;
    public Network AssociatedNetwork = null;

    /**
     * Ignores its Context and delegates to the no-argument constructor. AdobeMobile.ResumeActivity
     * still calls it.
     */
    @Deprecated public AnalyticsParametersModel(Context context)
    {
        this();
    }

    public AnalyticsParametersModel()
    {
        // The app version is fixed at 3.0 and has no setter, so every instance reports that value.
        // The network defaults to ContentManager's aggregate network and can be replaced through
        // setAssociatedNetwork.
        AppVersion = "3.0";
        AssociatedNetwork = ContentManager.getInstance().getAggregateNetwork();
    }

    public void setSiteSection(String value)
    {
        SiteSection = value;
    }

    /**
     * Called with no arguments, this stores an empty array rather than null. The passed array
     * itself is kept.
     */
    public void setSubSections(String ... values)
    {
        SubSections = values;
    }

    public void setPageName(String value)
    {
        PageName = value;
    }

    public void setVideoPlaybackHardware(String value)
    {
        VideoPlaybackHardware = value;
    }

    public void setAssociatedNetwork(Network value)
    {
        AssociatedNetwork = value;
    }

    @Override
    public String getSiteSection() {
        return SiteSection;
    }

    @Override
    public String[] getSubSections() {
        return SubSections;
    }

    @Override
    public String getPageName() {
        return PageName;
    }

    @Override
    public String getAuthenticationStatus() {
        // Computed from AuthenticationManager on each call rather than stored, so it reflects the
        // state at read time.
        return AuthenticationManager.getInstance().isAuthenticated() ? "authenticated" : "not authenticated";
    }

    @Override
    public String getAppVersion() {
        return AppVersion;
    }

    @Override
    public String getVideoPlaybackHardware() {
        return VideoPlaybackHardware;
    }

    @Override
    public Network getAssociatedNetwork() {
        return AssociatedNetwork;
    }
}
