/*
 * Abstract base for settings screens shown inside SettingsActivity: each time a screen attaches or
 * resumes it sets the activity toolbar title, and on resume it reports an analytics page view
 * unless a subclass turns that off. Subclasses supply their screen name through
 * getSettingsPageName, and that name feeds both the phone toolbar title and the tracked page name.
 * They may override analyticsEnabled or includeSubsectionInPageName to change what is reported.
 * Every page name starts from one shared prefix built from the brand's analytics app name and the
 * section.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ca.zenvazo.mobile.tvecore.activities.SettingsActivity;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

public abstract class SettingsFragment extends Fragment {
    protected static final String TAG = LogUtils.makeLogTag(SettingsFragment.class);
    /**
     * Built once when the class loads, as the brand analytics app name, a colon and the section
     * name "settings"; every subclass shares this value.
     */
    private static final String BASE_TRACKING_PAGE_NAME = Constants.brand.getAnalyticsAppName() + ":" + getSection();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Setting the title at attach means it is set as soon as the fragment has a host, before
        // it ever resumes.
        restoreActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on resume because another screen shown in the meantime, such as the menu list
        // on phones, may have replaced the toolbar text.
        restoreActionBar();

        // A subclass can turn this off, for example the menu fragment does so on tablets.
        if (analyticsEnabled()) {
            sendPageView(getActivity());
        }
    }

    /**
     * On a tablet the toolbar always shows the MENU subsection name, because the menu stays on
     * screen; on other device forms it shows this screen's own name. With no activity, or outside
     * SettingsActivity, it only logs an error.
     */
    protected void restoreActionBar() {
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity == null) {
            LogUtils.LOGE(TAG, "Could not restore action bar: activity is null!");
            return;
        }

        if (fragmentActivity instanceof SettingsActivity) {
            if (HelperMethods.getDeviceForm(fragmentActivity) == DeviceForm.Tablet) {
                // On Tablets - Contents of Main Menu are always displayed, leave this as MENU
                ((SettingsActivity) fragmentActivity).setToolbarText(SettingsSubsection.MENU.formattedName(fragmentActivity));
            } else {
                ((SettingsActivity) fragmentActivity).setToolbarText(getSettingsPageName(fragmentActivity));
            }
        } else {
            LogUtils.LOGE(TAG, "Failed to set Action Bar title, this fragment is not contained within the Settings Activity");
        }
    }

    protected void sendPageView(Activity activity) {
        LogUtils.LOGD(TAG, "SettingsSubFragment sendPageView()");
        if (activity != null) {
            // The activity and device form are registered with the analytics manager before the
            // page view is recorded.
            AnalyticsManager.getInstance(activity.getApplication()).StartActivity(activity, HelperMethods.getDeviceForm(activity));
            AnalyticsManager.getInstance(activity.getApplication()).PageView(getAnalyticsModel(activity));
        } else {
            LogUtils.LOGE(TAG, "Failed to send page view: provided activity is null!");
        }
    }

    protected AnalyticsParametersModel getAnalyticsModel(Activity activity) {
        //Default model
        AnalyticsParametersModel model = new AnalyticsParametersModel(activity);

        // For a screen named Version with subsections included, this gives the prefix followed by
        // ":Version", that is app name:settings:Version; with subsections excluded, the prefix
        // stands alone.
        model.setPageName(BASE_TRACKING_PAGE_NAME + (includeSubsectionInPageName() ? ":" + getSettingsPageName(activity) : ""));
        model.setSiteSection(getSection());

        // The subsection is set only when the page name carries it, so the two fields always
        // agree.
        if(includeSubsectionInPageName()) {
            model.setSubSections(getSettingsPageName(activity));
        }

        return model;
    }
    /**
     * The name of this screen. It is used as the toolbar title on phones and as the analytics
     * subsection.
     */
    protected abstract String getSettingsPageName(Context context);
    protected boolean analyticsEnabled() {return true;}
    protected boolean includeSubsectionInPageName() {return true;}

    /**
     * Static, so the class initializer can use it when it builds the shared page-name prefix.
     */
    public static String getSection() {
        return "settings";
    }
}
