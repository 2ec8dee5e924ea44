/*
 * Contract that every analytics backend implements, and that AnalyticsManager also implements in
 * order to fan calls out. It covers activity lifecycle, screen and featured-space views,
 * impressions, sign-in events and the current section. Implementations may leave any method as a
 * no-op, as GoogleAnalytics and AdobeMobile do for most of them.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;

import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;

/**
 * AdobeMobile uses PauseActivity and ResumeActivity to pause and restart lifecycle collection, so
 * callers should invoke them in matching pairs. Section state set through SetSection is read by
 * later PageView calls.
 */
public interface AnalyticsProvider {
    /**
     * StartActivity
     *
     * @param activity
     * @param deviceForm
     */
    public void StartActivity(Activity activity, DeviceForm deviceForm);

    /**
     * PageView
     *
     * @param analyticsParameters
     */
    public void PageView(AnalyticsParameters analyticsParameters);

    /**
     * PageViewForFeaturedSpace
     *
     * @param analyticsParameters
     */
    public void PageViewForFeaturedSpace(AnalyticsParameters analyticsParameters);

    /**
     * Impression
     *
     * @param analyticsParameters
     * @param featuredSpaceItem
     */
    public void Impression(AnalyticsParameters analyticsParameters, FeaturedSpaceItem featuredSpaceItem);

    /**
     * UserSignInAttempt
     *
     * @param analyticsParameters
     */
    public void UserSignInAttempt(AnalyticsParameters analyticsParameters);

    /**
     * UserSignsIn
     *
     * @param analyticsParameters
     */
    public void UserSignsIn(AnalyticsParameters analyticsParameters);

    /**
     * UserAlreadySignedIn
     *
     * @param analyticsParameters
     */
    public void UserAlreadySignedIn(AnalyticsParameters analyticsParameters);

    /**
     * UserSignsOut
     *
     * @param analyticsParameters
     */
    public void UserSignsOut(AnalyticsParameters analyticsParameters);

    /**
     * StopActivity
     */
    public void StopActivity(Activity activity);

    /**
     * PauseActivity
     */
    public void PauseActivity(Activity activity);

    /**
     * ResumeActivity
     */
    public void ResumeActivity(Activity activity);

    /**
     * SetSection
     */
    public void SetSection(String section);
}
