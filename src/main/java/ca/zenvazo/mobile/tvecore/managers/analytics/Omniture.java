package ca.zenvazo.mobile.tvecore.managers.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.FeaturedSpaceItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

public class Omniture implements AnalyticsProvider {

    //Static data field(s)
    private final static String TAG = LogUtils.makeLogTag(Omniture.class);
    /**
     * One instance shared by every Omniture object; addPropAndVar writes straight into it, so its
     * variables persist between calls until clearVars() runs.
     */
    protected static ADMS_Measurement admsMeasurementInstance = ADMS_Measurement.sharedInstance();    //TODO: Need to add thread safety

    //Member data field(s)
    private final Context mApplicationContext;

    /**
     * Constructs an instance of Omniture analytics provider.
     */
    public Omniture (final Application application) {
        mApplicationContext = application.getApplicationContext();
        // Each construction configures the shared instance with the brand's report suite ID and
        // tracking server.
        admsMeasurementInstance.configureMeasurement(Constants.brand.getOmnitureRSID(), Constants.brand.getOmnitureServer());
    }

    /**
     * Builds the regular page data, then adds prop/eVar 43, so a featured-space view carries
     * everything a normal page view does.
     */
    private Hashtable<String, Object> getContextDataForFeaturedSpaceView(final AnalyticsParameters parameters) {

        //reuse the regular page context data
        final Hashtable<String, Object> data = getContextData(parameters);

        //setting c-43 to the "Feature Space" value
        addPropAndVar(data, 43, "Feature Space");

        //finished
        return data;

    }

    /**
     * Clears the shared variables first, so nothing from the previous page leaks into the
     * impression. Unlike getContextData, it sends no hierarchy, playback hardware, AISUID, sign-in
     * page or BDU values.
     */
    private Hashtable<String, Object> getContextDataForFeaturedSpaceImpression(final AnalyticsParameters parameters, final FeaturedSpaceItem featuredSpaceItem) {
        //Sets the Omniture eVar/prop variables we care about:
        //  1. Page Name (v2)
        //  2. Site Section (v5, c5, v6, c6)
        //  3. Subsections (v7-v9, c7-c9)
        //  4. Authentication Status (v12, c12)
        //  5. [Featured Space Events] Title (v21, c21)
        //  6. App version (v58, c58)
        //  7. Channel/Network (v69, c69)
        //      NOTE: AnalyticsParameters::AssociatedNetwork is used, with ContentManager::AggregateNetwork
        //          as fallback where null

        //clears all previously set variables
        admsMeasurementInstance.clearVars();

        // Only keys put directly (v2 here, and "events" or "pev2" in callers) live in this table.
        // Prop and eVar values go to the shared instance through addPropAndVar.
        final Hashtable<String, Object> data = new Hashtable<>();

        //1. Page Name (v2)
        if (parameters.getPageName() != null) {
            data.put("v2", parameters.getPageName());
        }

        //2. Site Section (v5, c5, v6, c6)
        //      (key 6 also sets the channel, see addPropAndVar)
        addPropAndVar(data, 5, "Feature Space");
        addPropAndVar(data, 6, parameters.getSiteSection());

        //3. Subsections (v7-v9, c7-c9)
        final String[] subSections = parameters.getSubSections();
        if (subSections != null) {
            // Subsections fill keys 7 to 9 in order. Nulls are skipped without using up a key, and
            // anything after the third non-null entry is dropped. For example, {"a", null, "b",
            // "c", "d"} gives 7=a, 8=b, 9=c.
            int propKey = 7;
            for (final String subSection : subSections) {
                if (subSection != null) {
                    addPropAndVar(data, propKey++, subSection);
                    if (propKey == 10) {
                        break;
                    }
                }
            }
        }

        //4. Authentication Status (v12, c12)
        addPropAndVar(data, 12, parameters.getAuthenticationStatus());

        //5. [Featured Space Events] Title (v21, c21)
        addPropAndVar(data, 21, featuredSpaceItem.getTitle());

        //6. App version (v58, c58)
        addPropAndVar(data, 58, parameters.getAppVersion());

        //7. Channel/Network (v69, c69)
        try {
            // The network is taken from the parameters first, then from the aggregate network. A
            // null anywhere in either chain throws an NPE, which is caught below, and 69 is simply
            // left unset.
            addPropAndVar(data, 69, (parameters.getAssociatedNetwork() != null) ? parameters.getAssociatedNetwork().getAnalyticsName() : ContentManager.getInstance().getAggregateNetwork().getAnalyticsName());
        } catch (final NullPointerException npe) {
            LogUtils.LOGE(TAG, "Failed to determine proper network for c/v 69 value.");
        }

        //finished
        return data;
    }

    /**
     * Calls clearVars() before setting anything, because the shared instance keeps values from
     * earlier calls. Callers may override entries after this returns.
     */
    private Hashtable<String, Object> getContextData(final AnalyticsParameters parameters) {
        //Sets the Omniture variables we care about:
        //  1. Page Name (v2)
        //  2. Site Section (v5, c5, v6, c6)
        //      a. Note we also pass this as Hierarchy data too.
        //  3. Subsections (v7-v9, c7-c9)
        //  4. App version (v58, c58)
        //  5. Video playback hardware (v65, c65)
        //  6. Authentication Status (v12, c12)
        //  7. AISUID (v11, c11)
        //  8. Sign-in page name (v13, c13)
        //  9. BDU name (v14, c14)
        //  10. Channel/Network (v69, c69)
        //      NOTE: AnalyticsParameters::AssociatedNetwork is used, with ContentManager::AggregateNetwork
        //          as fallback where null

        //clears all previously set variables
        admsMeasurementInstance.clearVars();

        final Hashtable<String, Object> data = new Hashtable<>();

        //1. Page Name (v2)
        if (parameters.getPageName() != null) {
            data.put("v2", parameters.getPageName());
        }

        //2. Site Section (v5, c5, v6, c6)
        //      (key 6 also sets the channel, see addPropAndVar)
        addPropAndVar(data, 5, "webpage");
        addPropAndVar(data, 6, parameters.getSiteSection());

        //3. Subsections (v7-v9, c7-c9)
        final String[] subSections = parameters.getSubSections();
        if (subSections != null) {
            int propKey = 7;
            for (final String subSection : subSections) {
                if (subSection != null) {
                    addPropAndVar(data, propKey++, subSection);
                    if (propKey == 10) {
                        break;
                    }
                }
            }
        }

        //4. App version (v58, c58)
        addPropAndVar(data, 58, parameters.getAppVersion());

        //5. Video playback hardware (v65, c65)
        addPropAndVar(data, 65, parameters.getVideoPlaybackHardware());

        //#2 building hier1 from the site section followed by all subsections
        String hier1 = parameters.getSiteSection();
        // Hierarchy 1 is set only when there is a site section. It joins the site section with
        // every non-null subsection, not just the first three. For example, "shows" with {"drama",
        // null, "x"} gives "shows,drama,x".
        if (hier1 != null) {
            if (subSections != null) {
                for (final String subSection : subSections) {
                    if (subSection != null) {
                        hier1 += "," + subSection;
                    }
                }
            }

            admsMeasurementInstance.setHier(1, hier1);
            LogUtils.LOGD(TAG, "Hier1 is: " + hier1);
        }

        //6. Authentication Status (v12, c12)
        addPropAndVar(data, 12, parameters.getAuthenticationStatus());

        final AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        // AISUID, sign-in page and BDU name are sent only for authenticated users; otherwise 11,
        // 13 and 14 stay cleared.
        if (authenticationManager.isAuthenticated()) {
            //7. AISUID (v11, c11)
            addPropAndVar(data, 11, authenticationManager.getAISUID());

            //8. Sign-in page name (v13, c13)
            addPropAndVar(data, 13, authenticationManager.getSignInPageName(mApplicationContext));

            // 9. BDU name (v14, c14)
            addPropAndVar(data, 14, AuthenticationManager.getInstance().getBDUName());
        }

        //10. Channel/Network (v69, c69)
        try {
            // Same fallback as in the impression data: a null network leaves 69 unset and only
            // logs an error.
            addPropAndVar(data, 69, (parameters.getAssociatedNetwork() != null) ? parameters.getAssociatedNetwork().getAnalyticsName() : ContentManager.getInstance().getAggregateNetwork().getAnalyticsName());
        } catch (final NullPointerException npe) {
            LogUtils.LOGE(TAG, "Failed to determine proper network for c/v 69 value.");
        }

        //finished
        return data;
    }

    @Override
    public void StartActivity(final Activity activity, final DeviceForm deviceForm) {
        admsMeasurementInstance.startActivity(activity);
    }

    @Override
    public void StopActivity(final Activity activity) {
        // Reads the shared static; it is checked for null before stopping.
        ADMS_Measurement admsMeasurement = Omniture.admsMeasurementInstance;
        if (admsMeasurement != null) {
            admsMeasurement.stopActivity();
        }
    }

    @Override
    public void PauseActivity(final Activity activity) {
        //nothing
    }

    @Override
    public void ResumeActivity(final Activity activity) {
        //nothing
    }

    @Override
    public void SetSection(final String name) {
        //nothing
    }

    //AnalyticsProvider::PageView()
    //Reported through Omniture->trackAppState() with the page name
    @Override
    public void PageView(final AnalyticsParameters parameters) {
        final Hashtable<String, Object> contextData = getContextData(parameters);
        // Page views are tagged event2; impressions use event8.
        contextData.put("events", "event2");

        try {
            // Tracking errors are logged and swallowed, so a failure never reaches the caller.
            admsMeasurementInstance.trackAppState(parameters.getPageName(), contextData);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to send track link request on PageView: " + e.getMessage());
        }
    }

    //Page view for a FeaturedSpace item, with the "Feature Space" value added (c43/v43)
    @Override
    public void PageViewForFeaturedSpace(final AnalyticsParameters parameters) {

        // Same as PageView, but with 43 set to "Feature Space".
        final Hashtable<String, Object> contextData = getContextDataForFeaturedSpaceView(parameters);
        contextData.put("events", "event2");

        try {
            admsMeasurementInstance.trackAppState(parameters.getPageName(), contextData);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to send track link request on PageView: " + e.getMessage());
        }
    }

    //Used for FeaturedSpaceItem impressions.
    @Override
    public void Impression(final AnalyticsParameters parameters, final FeaturedSpaceItem featuredSpaceItem) {

        // The impression data never includes hierarchy 1.
        final Hashtable<String, Object> contextData = getContextDataForFeaturedSpaceImpression(parameters, featuredSpaceItem);
        contextData.put("events", "event8");

        try {
            admsMeasurementInstance.trackAppState(parameters.getPageName(), contextData);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to send track link request on PageView: " + e.getMessage());
        }
    }

    @Override
    public void UserSignsIn(final AnalyticsParameters parameters) {
        //suppressed (TVEC-775)
        LogUtils.LOGD(TAG, "Omniture UserSignsIn() - SUPPRESSED DUE TO TVEC-775");
    }

    @Override
    public void UserSignInAttempt(final AnalyticsParameters parameters) {
        //suppressed (TVEC-775)
        LogUtils.LOGD(TAG, "Omniture UserSignInAttempt() - SUPPRESSED DUE TO TVEC-775");
    }

    @Override
    public void UserAlreadySignedIn(final AnalyticsParameters parameters) {

        final Hashtable<String, Object> contextData = getContextData(parameters);
        // This has to come after getContextData, which already put the real page name under v2;
        // the put replaces it in the table.
        contextData.put("v2", "AlreadySignedIn");        //overwrite page name
        contextData.put("events", "event4");
        contextData.put("pev2", "BDUlogin");

        //set sign-in page name (v13, c13), if available
        if (AuthenticationManager.getInstance().getSignInPageName(mApplicationContext) != null) {
            // Sent only when a sign-in page name exists. For authenticated users getContextData
            // has already set 13, so this repeats it.
            addPropAndVar(contextData, 13, AuthenticationManager.getInstance().getSignInPageName(mApplicationContext));
        }

        try {
            // Sent as a link event named "BDUlogin" rather than a page state.
            admsMeasurementInstance.trackLink(null, null, "BDUlogin", contextData, null);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to send track link request on user signin: " + e.getMessage());
        }
    }

    @Override
    public void UserSignsOut(final AnalyticsParameters parameters) {

        final Hashtable<String, Object> contextData = getContextData(parameters);
        contextData.put("events", "event24");
        contextData.put("pev2", "BDUlogout");

        //set sign-out page name (v2, c2), if available
        if (AuthenticationManager.getInstance().getSignOutPageName(mApplicationContext) != null) {
            // Replaces prop and eVar 2 on the shared instance only. The table's v2 entry still
            // holds the page name from getContextData.
            addPropAndVar(contextData, 2, AuthenticationManager.getInstance().getSignOutPageName(mApplicationContext));
        }


        try {
            admsMeasurementInstance.trackLink(null, null, "BDUlogout", contextData, null);
        } catch (final Exception e) {
            LogUtils.LOGE(TAG, "Failed to send track link request on user signout: " + e.getMessage());
        }
    }

    //Sets the eVar and prop for the given key (key 6 also sets the channel)
    private static void addPropAndVar(final Hashtable<String, Object> data, final int propAndVarKey, final String value) {
        // A null value is skipped, so that prop and eVar keep whatever the last clearVars() left.
        if (value == null) {
            return;
        }

        //for property 6: "Site Section" is also passed as the channel
        if (propAndVarKey == 6) {
            // Key 6 also sets the channel, so the site section goes out both as channel and as
            // prop/eVar 6.
            admsMeasurementInstance.setChannel(value);
        }

        admsMeasurementInstance.setEvar(propAndVarKey, value);
        admsMeasurementInstance.setProp(propAndVarKey, value);
    }


}
