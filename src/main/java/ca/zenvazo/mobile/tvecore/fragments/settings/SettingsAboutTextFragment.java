/*
 * Shows one page of copy text inside the About pager and sends an analytics page view when that
 * page becomes selected. newInstance puts the title, copy, analytics flag and tracking page name
 * into the arguments bundle, and onCreate reads them back into fields. A page view can be
 * triggered from onFragmentSelected, from onAttach, or from onCreate when selection came first,
 * and every path goes through checkForPageView. mPageViewSent stops repeat sends until
 * onFragmentDeselected clears it. The page name is the tracking page name and the title joined by
 * a colon.
 */
package ca.zenvazo.mobile.tvecore.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.enums.SettingsSubsection;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsAboutTextFragment extends Fragment implements FragmentSelectedListener {
    private static String TAG = LogUtils.makeLogTag(SettingsAboutTextFragment.class);
    private static String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static String BUNDLE_TEXT = "BUNDLE_TEXT";
    private static String BUNDLE_ANALYTICS = "BUNDLE_ANALYTICS";
    private static String BUNDLE_TRACKING_PAGE_NAME = "BUNDLE_TRACKING_PAGE_NAME";

    /**
     * If the arguments are missing, these fields keep their defaults, and a null title blocks
     * every page view.
     */
    private String mTitle = null;
    private String mCopy = null;
    private boolean mEnableAnalytics = true;
    private String mTrackingPageName = null;

    /**
     * Set by onFragmentSelected. It lets onAttach and onCreate send the view when selection
     * happened before the fragment was attached or had its arguments.
     */
    private boolean mIsSelected = false;
    /**
     * True once a page view has been sent for the current selection.
     */
    private boolean mPageViewSent = false;

    /**
     * The values are stored in the arguments bundle rather than in fields, so they survive when
     * the framework re-creates the fragment through the empty constructor.
     */
    public static SettingsAboutTextFragment newInstance(String title, String copy, boolean enableAnalytics, String trackingPageName){
        SettingsAboutTextFragment newFragment = new SettingsAboutTextFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_TEXT, copy);
        args.putBoolean(BUNDLE_ANALYTICS, enableAnalytics);
        args.putString(BUNDLE_TRACKING_PAGE_NAME, trackingPageName);

        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four keys must be present, and newInstance always puts all four. If any is absent,
        // the fields keep their defaults and only an error is logged.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_TITLE) && getArguments().containsKey(BUNDLE_TEXT) && getArguments().containsKey(BUNDLE_ANALYTICS) && getArguments().containsKey(BUNDLE_TRACKING_PAGE_NAME)) {
            mTitle = getArguments().getString(BUNDLE_TITLE);
            mCopy = getArguments().getString(BUNDLE_TEXT);
            mEnableAnalytics = getArguments().getBoolean(BUNDLE_ANALYTICS);
            mTrackingPageName = getArguments().getString(BUNDLE_TRACKING_PAGE_NAME);

            // Selection arrived before the arguments were read, so the page view is attempted now
            // that the title and flag are known.
            if (mIsSelected)
            {
                checkForPageView(getActivity());
            }
        }
        else{
            LogUtils.LOGE(TAG, "Could not show text: " + BUNDLE_TEXT + " param must be set on this fragment!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(mIsSelected) {
            // This casts the attached context to an Activity.
            checkForPageView((Activity) context);
        }
    }

    /**
     * The framework calls this constructor when it re-creates the fragment, and the state then
     * comes from the arguments.
     */
    public SettingsAboutTextFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_about_text, container, false);

        TextView title = (TextView)view.findViewById(R.id.text);
        // The view with id text shows the copy, and a null copy displays as empty text.
        title.setText(mCopy);

        return view;
    }

    @Override
    public synchronized void onFragmentSelected() {
        LogUtils.LOGD(TAG, "Fragment Selected: " + ((mTitle != null) ? mTitle : "null"));

        mIsSelected = true;
        // Before attachment getActivity() returns null, so the check does nothing here and
        // onAttach sends the page view later.
        checkForPageView(getActivity());
    }

    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment Deselected: " + ((mTitle != null) ? mTitle : "null"));
        // Clearing this flag allows the next selection to send a fresh page view.
        mPageViewSent = false;
    }

    private void checkForPageView(Activity activity){
        // A view is sent only when there is an activity, analytics is enabled, a title has been
        // read, and no view has been sent yet for this selection.
        if (null != activity && mEnableAnalytics && null != mTitle && !mPageViewSent) {
            // denote that we've sent a pageview (we only want to fire pageview w/ analytics on if this fragment is visible in the pager)
            mPageViewSent = true;
            sendPageView(activity);
        }
    }

    protected void sendPageView(Activity activity)
    {
        LogUtils.LOGD(TAG, "SettingsAboutTextFragment sendPageView()");
        // StartActivity is called with the device form before the page view is recorded.
        AnalyticsManager.getInstance(null).StartActivity(activity, HelperMethods.getDeviceForm(activity));
        AnalyticsManager.getInstance(null).PageView(getAnalyticsModel(activity));
    }

    protected AnalyticsParametersModel getAnalyticsModel(Activity activity)
    {
        AnalyticsParametersModel analyticsParametersModel = new AnalyticsParametersModel(activity);
        // Example: tracking page name "Help" and title "Terms" give the page name "Help:Terms".
        analyticsParametersModel.setPageName(mTrackingPageName + ":" + mTitle);
        analyticsParametersModel.setSiteSection("Settings");
        // The subsections are the About section name followed by this tab's title.
        analyticsParametersModel.setSubSections(SettingsSubsection.ABOUT.formattedName(activity), mTitle);

        return analyticsParametersModel;
    }
}
