/*
 * Sends screen views and app lifecycle data to Adobe Mobile analytics as one AnalyticsProvider.
 * The constructor loads an SDK config from the app's assets and binds the SDK to the application
 * context. PageView builds a context-data map of date, app, screen and user fields, then calls
 * Analytics.trackState with a lowercased screen name. For the one brand matched in PageView, the
 * section stored by SetSection is spliced into that name, so SetSection must run first.
 * ResumeActivity and PauseActivity start and pause lifecycle collection.
 */
package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdobeMobile implements AnalyticsProvider
{
    private static final String TAG = LogUtils.makeLogTag(AdobeMobile.class);
    private Context mContext;
    /**
     * Starts empty and changes only in SetSection. It is read only by the brand-specific branch of
     * PageView.
     */
    private String mSection;

    public AdobeMobile(Application app)
    {
        mContext = app.getApplicationContext();
        mSection = "";

        // All three SDK calls share one try, so an unreadable asset also skips setContext and
        // setDebugLogging and only logs an error.
        try {
            Config.overrideConfigStream(mContext.getAssets().open("ADBMobileConfigProduction.json"));
            Config.setContext(mContext);
            Config.setDebugLogging(false);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "ADB Config json can't be read");
        }
    }

    @Override
    public void PageView(AnalyticsParameters analyticsParameters) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app.currentDate", Converters.getDateAdobeString());
        params.put("app.name", Constants.brand.getAnalyticsAppName());
        params.put("app.platform", "android");
        params.put("app.version", analyticsParameters.getAppVersion());
        params.put("screen.contentType", "app screen");
        params.put("screen.resolution", String.valueOf(HelperMethods.getScreenWidth(mContext)) + "x" + String.valueOf(HelperMethods.getScreenHeight(mContext)) );

        // A missing site section is stored as a null value, which HashMap accepts.
        params.put("screen.type", analyticsParameters.getSiteSection() != null ? analyticsParameters.getSiteSection().toLowerCase() : null);
        params.put("user.authStatus", AuthenticationManager.getInstance().isAuthenticated() ? "logged in" : "anonymous");
        params.put("user.id", PrefManager.getPreference(mContext, "auth_user_id", ""));
        if (AuthenticationManager.getInstance().isAuthenticated())
            params.put("user.authBDU", AuthenticationManager.getInstance().getBDUName());

        String name = "";

        // Only the brand matched here gets the spliced name and a screen.section entry. Other
        // brands send the lowercased page name, or null when it is absent.
        if(Constants.brand.getBrandName().equals("DISCOVERY"))
        {
            name = getDiscoveryScreenName(analyticsParameters);
            params.put("screen.section", mSection);
        }
        else
        {
            name = analyticsParameters.getPageName() != null ? analyticsParameters.getPageName().toLowerCase() : null;
        }
        params.put("screen.name", name);

        Analytics.trackState(name, params);
    }

    private String getDiscoveryScreenName(AnalyticsParameters analyticsParameters)
    {
        String name = "";
        String pageName = analyticsParameters.getPageName();
        if(pageName != null && !pageName.isEmpty())
        {
            // indexOf returns -1 when there is no colon, so index becomes 0 and the section goes
            // in front. With section "all channels", "home" gives "all channels:home", while
            // "shows:detail" gives "shows:all channels:detail".
            int index = analyticsParameters.getPageName().indexOf(':') + 1; // the colon index
            name = pageName.substring(0, index) + mSection + ":" + pageName.substring(index);
        }
        // A null or empty page name gives an empty string, which PageView then sends as the state
        // name.
        return name.toLowerCase();
    }

    @Override
    public void PauseActivity(Activity activity) {
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void ResumeActivity(Activity activity) {
        AnalyticsParametersModel analyticsParams = new AnalyticsParametersModel(mContext);

        Map<String, Object> contextData = new HashMap<>();
        contextData.put("app.currentDate", Converters.getDateAdobeString());
        contextData.put("app.name", Constants.brand.getAnalyticsAppName());
        contextData.put("app.platform", "android");
        contextData.put("app.version", analyticsParams.getAppVersion());
        contextData.put("screen.resolution", String.valueOf(HelperMethods.getScreenWidth(mContext)) + "x" + String.valueOf(HelperMethods.getScreenHeight(mContext)));
        contextData.put("user.authStatus", AuthenticationManager.getInstance().isAuthenticated() ? "logged in" : "anonymous");
        contextData.put("user.id", PrefManager.getPreference(mContext, "auth_user_id", ""));

        // Unlike PageView, this data has no screen or section keys. It pairs with
        // pauseCollectingLifecycleData in PauseActivity.
        Config.collectLifecycleData(activity, contextData);
    }

    @Override
    public void SetSection(String section) {
        // The section must not be null, since equals is called on it. One special value is stored
        // as all channels, and anything else is kept as given.
        if(section.equals("discoverygo"))
            mSection = "all channels";
        else
            mSection = section;
    }

    /**
     * This override and those below record nothing here and return at once when the manager
     * forwards to them.
     */
    @Override
    public void PageViewForFeaturedSpace(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void Impression(AnalyticsParameters analyticsParameters, FeaturedSpaceItem featuredSpaceItem) {

    }

    @Override
    public void UserSignInAttempt(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void UserSignsIn(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void UserAlreadySignedIn(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void UserSignsOut(AnalyticsParameters analyticsParameters) {

    }

    @Override
    public void StartActivity(Activity activity, DeviceForm deviceForm)
    {

    }

    @Override
    public void StopActivity(Activity activity)
    {

    }
}
