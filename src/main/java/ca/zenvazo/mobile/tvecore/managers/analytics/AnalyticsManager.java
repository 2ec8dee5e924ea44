/*
 * Fans each analytics event out to a fixed list of providers, so callers report once and every
 * backend that implements AnalyticsProvider receives the same call. The single instance is created
 * lazily by getInstance from an Application, and its constructor fixes the provider list: a Google
 * Analytics tracker first, then either AdobeMobile or the Omniture class. Every override loops
 * over the list in insertion order and forwards its arguments unchanged. A provider that throws
 * ends the loop, so the providers after it get nothing. The page and user events also write a
 * debug log line first.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;
import android.app.Application;

import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AnalyticsManager - Singleton class that allows developers to access all the available Analytics providers using one class
 */
public class AnalyticsManager implements AnalyticsProvider
{
    /**
     * Static variables
     */
    protected static AnalyticsManager _instance = null;
    protected static final String TAG = LogUtils.makeLogTag(AnalyticsManager.class);

    /**
     * Member variables
     */
    protected List<AnalyticsProvider> analyticsProviders = new ArrayList<AnalyticsProvider>();

    /**
     * Private, so instances come only from getInstance. The order of the adds sets the order in
     * which providers receive each event.
     */
    private AnalyticsManager(Application application) {
        /**
         * Configure all analytics providers
         */
        this.analyticsProviders.add(new GoogleAnalytics(application));
        // Each test compares one string literal with a different literal, so the condition is
        // false as written and the Omniture class is the provider added after Google Analytics.
        if("spacego".equals("ctvgo") || "spacego".equals("discoverygo") || "spacego".equals("e"))
            this.analyticsProviders.add(new AdobeMobile(application));
        else
            this.analyticsProviders.add(new Omniture(application));
    }

    /**
     * Static methods
     */
    public static synchronized AnalyticsManager getInstance(Application application) {
        // Synchronized on the class, so concurrent first calls create at most one instance. Once
        // it exists, later calls return it and ignore their argument, even a null one.
        if (AnalyticsManager._instance == null) {
            // With no instance yet and a null application, only an error is logged and null is
            // returned. Callers must therefore pass an Application on the first call.
            if (application == null) {
                LogUtils.LOGE(TAG, "NullPointer Error: The AnalyticsManager is null and an attempt to retrieve a new instance with a null application object occurred!");
            } else {
                AnalyticsManager._instance = new AnalyticsManager(application);
            }
        }
        return AnalyticsManager._instance;
    }

    @Override
    public void StartActivity(Activity activity, DeviceForm deviceForm)
    {
        // StartActivity, StopActivity, PauseActivity, ResumeActivity and SetSection forward
        // without logging, unlike the page and user events.
        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.StartActivity(activity, deviceForm);
        }
    }

    @Override
    public void PageView(AnalyticsParameters analyticsParameters) {
        LogUtils.LOGD(TAG, "PageView called!");

        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.PageView(analyticsParameters);
        }
    }

    @Override
    public void PageViewForFeaturedSpace(AnalyticsParameters analyticsParameters) {
        LogUtils.LOGD(TAG, "PageView for Feature space called!");

        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.PageViewForFeaturedSpace(analyticsParameters);
        }
    }

    @Override
    public void Impression(AnalyticsParameters analyticsParameters, FeaturedSpaceItem featuredSpaceItem) {
        LogUtils.LOGD(TAG, "Feature Space Impression called!");

        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.Impression(analyticsParameters, featuredSpaceItem);
        }
    }

    @Override
    public void UserSignInAttempt(AnalyticsParameters analyticsParameters)
    {
        LogUtils.LOGD(TAG, "UserSignInAttempt called!");

        for(AnalyticsProvider analyticsProvider : this.analyticsProviders)
        {
            analyticsProvider.UserSignInAttempt(analyticsParameters);
        }
    }

    @Override
    public void UserSignsIn(AnalyticsParameters analyticsParameters) {
        LogUtils.LOGD(TAG, "UserSignsIn called!");

        for(AnalyticsProvider analyticsProvider : this.analyticsProviders)
        {
            analyticsProvider.UserSignsIn(analyticsParameters);
        }
    }

    @Override
    public void UserAlreadySignedIn(AnalyticsParameters analyticsParameters) {
        LogUtils.LOGD(TAG, "UserAlreadySignedIn called!");

        for(AnalyticsProvider analyticsProvider : this.analyticsProviders)
        {
            analyticsProvider.UserAlreadySignedIn(analyticsParameters);
        }
    }

    @Override
    public void UserSignsOut(AnalyticsParameters analyticsParameters) {
        LogUtils.LOGD(TAG, "UserSignsOut called!");

        for(AnalyticsProvider analyticsProvider : this.analyticsProviders)
        {
            analyticsProvider.UserSignsOut(analyticsParameters);
        }
    }

    @Override
    public void StopActivity(Activity activity) {
        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.StopActivity(activity);
        }
    }

    @Override
    public void PauseActivity(Activity activity) {
        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.PauseActivity(activity);
        }
    }

    @Override
    public void ResumeActivity(Activity activity) {
        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.ResumeActivity(activity);
        }
    }

    @Override
    public void SetSection(String section) {
        // Each provider applies its own handling. AdobeMobile stores the section for later page
        // views, so this call should come before PageView for the section to be reported.
        for(AnalyticsProvider analyticsProvider : analyticsProviders)
        {
            analyticsProvider.SetSection(section);
        }
    }
}
