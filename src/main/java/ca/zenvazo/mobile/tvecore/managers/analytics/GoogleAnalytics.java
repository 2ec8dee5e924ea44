/*
 * Reports screen views to Google Analytics through one Tracker created from the brand's tracking
 * ID. Every other AnalyticsProvider event is a no-op here.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;
import android.app.Application;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics implements AnalyticsProvider
{
    private static final String TAG = LogUtils.makeLogTag(GoogleAnalytics.class);

    /**
     * Created once in the constructor and reused for every page view. The screen name set on it
     * stays on the tracker until the next PageView replaces it.
     */
    protected Tracker mTracker;

    public GoogleAnalytics(Application app)
    {
        String trackingID = Constants.brand.getGATrackingID();
        // Refers to the library's GoogleAnalytics class by its full name, since this class shares
        // its simple name.
        mTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(app).newTracker(trackingID);
    }

    @Override
    public void PageView(AnalyticsParameters analyticsParameters) {

        // Any exception from setting the name or sending the hit is caught and logged. A tracking
        // failure therefore never reaches AnalyticsManager's loop or the providers after this one.
        try
        {
            mTracker.setScreenName(analyticsParameters.getPageName());
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        catch(Exception e)
        {
            LogUtils.LOGE(TAG, "Could not send page view: " + e.getMessage());
        }
    }

    @Override
    public void Impression(AnalyticsParameters analyticsParameters, FeaturedSpaceItem featuredSpaceItem) {

    }

    @Override
    public void PageViewForFeaturedSpace(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void UserSignInAttempt(AnalyticsParameters analyticsParameters)
    {

    }

    @Override
    public void UserSignsIn(AnalyticsParameters analyticsParameters)
    {

    }

    @Override
    public void UserSignsOut(AnalyticsParameters analyticsParameters)
    {

    }

    @Override
    public void UserAlreadySignedIn(AnalyticsParameters analyticsParameters)
    {

    }

    @Override
    public void PauseActivity(Activity activity) {
    }

    @Override
    public void ResumeActivity(Activity activity) {
    }

    @Override
    public void StartActivity(Activity activity, DeviceForm deviceForm)
    {

    }

    @Override
    public void StopActivity(Activity activity)
    {

    }

    @Override
    public void SetSection(String section)
    {

    }
}
