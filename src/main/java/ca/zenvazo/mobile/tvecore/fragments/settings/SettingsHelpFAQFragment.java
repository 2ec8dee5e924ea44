/*
 * Shows the FAQ content chosen by an index as a list, and reports at most one analytics page view
 * for each time a host selects it through FragmentSelectedListener. newInstance stores the title,
 * FAQ index, analytics switch and tracking page name in the arguments bundle, and onCreate reads
 * them back. Selection can arrive before onCreate runs or before an activity is attached. For that
 * reason onCreate, onAttach and onFragmentSelected each call checkForPageView, which sends only
 * when an activity exists, analytics are on, the title is known and nothing has been sent since
 * the last deselection.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ca.zenvazo.mobile.tvecore.adapters.SettingsHelpFAQAdapter;
import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

public class SettingsHelpFAQFragment extends ListFragment implements FragmentSelectedListener {

    private static String TAG = LogUtils.makeLogTag(SettingsHelpFAQFragment.class);

    /**
     * These are the argument keys; all four must be present, or onCreate leaves every field at its
     * default.
     */
    private static String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static String BUNDLE_FAQ_INDEX = "BUNDLE_FAQ_INDEX";
    private static String BUNDLE_ANALYTICS = "BUNDLE_ANALYTICS";
    private static String BUNDLE_TRACKING_PAGE_NAME = "BUNDLE_TRACKING_PAGE_NAME";

    private String mTitle = null;
    private int mFAQIndex = 0;
    private boolean mEnableAnalytics = true;
    private String mTrackingPageName = null;

    /**
     * mIsSelected is set on selection and is never cleared in this class, while mPageViewSent
     * blocks repeat page views and is reset on deselection.
     */
    private boolean mIsSelected = false;
    private boolean mPageViewSent = false;

    /**
     * @param title       - Title of fragment
     * @param faqIndex    - Index of the FAQ content to display
     * @param enableAnalytics
     * @param trackingPageName - The top level tracking "Page Name" prefixed to the title
     * @return New instance of fragment
     */
    public static SettingsHelpFAQFragment newInstance(String title, int faqIndex, boolean enableAnalytics, String trackingPageName) {
        // The values go into the arguments rather than straight into fields, so the system
        // restores them when it re-creates the fragment.
        SettingsHelpFAQFragment fragment = new SettingsHelpFAQFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putInt(BUNDLE_FAQ_INDEX, faqIndex);
        args.putBoolean(BUNDLE_ANALYTICS, enableAnalytics);
        args.putString(BUNDLE_TRACKING_PAGE_NAME, trackingPageName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any key is missing, mTitle stays null, which means checkForPageView never sends a
        // page view for this instance.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_TITLE) && getArguments().containsKey(BUNDLE_FAQ_INDEX) && getArguments().containsKey(BUNDLE_ANALYTICS) && getArguments().containsKey(BUNDLE_TRACKING_PAGE_NAME)) {
            mTitle = getArguments().getString(BUNDLE_TITLE);
            mFAQIndex = getArguments().getInt(BUNDLE_FAQ_INDEX);
            mEnableAnalytics = getArguments().getBoolean(BUNDLE_ANALYTICS);
            mTrackingPageName = getArguments().getString(BUNDLE_TRACKING_PAGE_NAME);


            //In the case this fragment was selected prior to this onCreate being called.
            if (mIsSelected) {
                // If selection came first, this retries the page view now that the title is known;
                // checkForPageView does nothing if the activity is still null.
                checkForPageView(getActivity());
            }

        } else {
            LogUtils.LOGE(TAG, "Could not show text: Specific params must be set on this fragment!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter receives the index read in onCreate; it stays 0 when no arguments were
        // given.
        setListAdapter(new SettingsHelpFAQAdapter(inflater.getContext(), mFAQIndex));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the list divider line
        ListView list = getListView();
        if (list != null) {
            // Styles the list with the same divider colour, divider height and transparent
            // selector that the settings menu list uses.
            list.setDivider(new ColorDrawable(getResources().getColor(R.color.settings_divider)));
            list.setDividerHeight((int) getResources().getDimension(R.dimen.menu_divider_height_px));
            list.setSelector(android.R.color.transparent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //In the case this fragment was selected prior to the Activity being attached
        if(mIsSelected){
            // The attaching context is cast to Activity. On a first attach onCreate has not run
            // yet, so mTitle is null and nothing is sent until onCreate repeats the check.
            checkForPageView((Activity)context);
        }
    }

    @Override
    public synchronized void onFragmentSelected() {
        LogUtils.LOGD(TAG, "Fragment Selected: " + ((mTitle != null) ? mTitle : "null"));
        mIsSelected = true;
        checkForPageView(getActivity());
    }

    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment Deselected: " + ((mTitle != null) ? mTitle : "null"));
        // Clearing the flag lets the next selection report a fresh page view.
        mPageViewSent = false;
    }

    private void checkForPageView(Activity activity){
        // The flag is set before sending, so a view is counted as sent even if sending fails, and
        // the next one waits for a deselection.
        if(activity != null && mEnableAnalytics && mTitle != null && !mPageViewSent){
            mPageViewSent = true;
            sendPageView(activity);
        }
    }

    protected void sendPageView(Activity activity) {
        LogUtils.LOGD(TAG, "SettingsAboutTextFragment sendPageView()");
        AnalyticsManager.getInstance(null).StartActivity(activity, HelperMethods.getDeviceForm(activity));
        AnalyticsManager.getInstance(null).PageView(getAnalyticsModel(activity));
    }

    /**
     * Returns the analytics model for this fragment
     * @param activity Context
     * @return AnalyticsParametersModel
     */
    protected AnalyticsParametersModel getAnalyticsModel(Activity activity) {
        //Default model
        AnalyticsParametersModel model = new AnalyticsParametersModel(activity);

        // With a tracking page name of App:settings and a title of Billing, this gives
        // App:settings:Billing.
        model.setPageName(mTrackingPageName + ":" + mTitle);
        model.setSiteSection("Settings");
        // Two subsection levels are set: the formatted Help subsection name, then this FAQ's
        // title.
        model.setSubSections(SettingsSubsection.HELP.formattedName(activity), mTitle);

        return model;
    }
}
