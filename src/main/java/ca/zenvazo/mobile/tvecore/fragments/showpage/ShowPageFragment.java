/*
 * Base class for the tabs of a show page. The static factory packs the media id, page name, tab,
 * plus flag, season list and clip and episode attribute lists into one Bundle, and picks a
 * concrete subclass from the tab type and device form. onCreate unpacks that Bundle and looks up
 * the shared Media. Selection callbacks and lifecycle methods track whether the tab is selected,
 * seen, and already reported, so an analytics page view goes out once per selection or per resume
 * while selected. Subclasses also get helpers for a presented-by ad that fades in once loaded, and
 * a hero image sized to screen width.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.data.ShowPageTab;
import ca.zenvazo.mobile.tvecore.data.ShowPageWebTab;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.fragments.IndexableFragment;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ShowPageFragment extends IndexableFragment implements FragmentSelectedListener {

    /**
     * Every value goes into one Bundle under "ShowPageFragment." keys, which onCreate reads back.
     * The list parameters are cast to ArrayList so they can be stored as Serializable, so callers
     * must pass ArrayList instances or the cast throws ClassCastException.
     */
    public static Fragment newInstance(Long mediaId, ShowPageTab tab, List<Season> seasonList, Context context, String pageName,
                                       boolean isPlusItemAvailable, List<HashMap<String, Object>> clipsHashesArrayList,
                                       List<HashMap<String, Object>> episodesHashesArrayList) {
        Bundle arguments = new Bundle();
        arguments.putLong("ShowPageFragment.mMediaId", mediaId);
        arguments.putString("ShowPageFragment.mPageName", pageName);
        arguments.putSerializable("ShowPageFragment.mTab", tab);
        arguments.putBoolean("ShowPageFragment.mIsPlusItemAvailable", isPlusItemAvailable);
        arguments.putSerializable("ShowPageFragment.mSeasonList", (ArrayList) seasonList);
        arguments.putSerializable("ShowPageFragment.mClipsHashesArrayList", (ArrayList) clipsHashesArrayList);
        arguments.putSerializable("ShowPageFragment.mEpisodesHashesArrayList", (ArrayList) episodesHashesArrayList);

        Fragment fragment = null;
        // Episodes, clips and collection tabs share one content fragment, chosen by device form.
        // Web tiles also get their URL under the ShowWebFragment key. Any other type yields a
        // plain Fragment and a logged error.
        switch (tab.getType()) {
            case ABOUT:
                fragment = new ShowAboutFragment();
                break;
            case EPISODES:
            case CLIPS:
            case COLLECTION:
                if (HelperMethods.getDeviceForm(context) == DeviceForm.Tablet) {
                    fragment = new ShowContentTabletFragment();
                } else {
                    fragment = new ShowContentPhoneFragment();
                }
                break;
            case WEBTILE:
                fragment = new ShowWebFragment();
                // The cast requires that every WEBTILE tab is a ShowPageWebTab.
                arguments.putString("ShowWebFragment.mUrl", ((ShowPageWebTab)tab).getUrl());
                break;
            default:
                fragment = new Fragment();
                LogUtils.LOGE(ShowPageFragment.class.getSimpleName(), "Error when trying to determine the fragment to create for the ShowPageFragment!");
                break;
        }

        // Arguments are attached in every branch, including the fallback Fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

    /*
     * Print a source file tag (should be the class name)
     */
    protected final String TAG = LogUtils.makeLogTag(getClass());

    /*
     * Shared media object relating to this page
     */
    protected Media mMedia;
    /**
     * Created by loadPresentedByAd, then paused, resumed and destroyed along with the fragment.
     * Null until an ad is requested and again after onDestroyView.
     */
    private PublisherAdView mAdView;

    /*
     * Fragment arguments
     */
    protected Long mMediaId;

    /*
     * The page tab field corresponding this fragment
     */
    protected ShowPageTab mTab;

    /*
     * The currently active page name
     */
    protected String mPageName;

    /*
     * Shared list of seasons for applicable fragments
     */
    protected List<Season> mSeasonList;

    /*
     * A flag specifying whether the current fragment has been seen by the user
     */
    private boolean mFragmentHasBeenSeen = false;
    /**
     * True from onFragmentSelected until onFragmentDeselected. onResume checks it before
     * re-sending a page view.
     */
    private boolean mFragmentIsSelected = false;
    /**
     * Set once sendPageView passes its null checks. Cleared on pause and on deselection, so the
     * next resume or selection reports again.
     */
    private boolean mPageViewSent = false;

    protected boolean mIsPlusItemAvailable;

    /*
     * List of attributes for the latest clips
     */
    List<HashMap<String, Object>> mClipsHashesArrayList;

    /*
     * List of attributes for the latest episodes
     */
    List<HashMap<String, Object>> mEpisodesHashesArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only when the media id, page name and tab keys all exist. The
        // remaining keys are read unchecked, so absent lists come back null.
        if (getArguments().containsKey("ShowPageFragment.mMediaId")
                && getArguments().containsKey("ShowPageFragment.mPageName")
                && getArguments().containsKey("ShowPageFragment.mTab")) {
            mMediaId = getArguments().getLong("ShowPageFragment.mMediaId");
            mPageName = getArguments().getString("ShowPageFragment.mPageName");
            mTab = (ShowPageTab) getArguments().getSerializable("ShowPageFragment.mTab");
            mIsPlusItemAvailable = getArguments().getBoolean("ShowPageFragment.mIsPlusItemAvailable");
            mSeasonList = (ArrayList) getArguments().getSerializable("ShowPageFragment.mSeasonList");
            mClipsHashesArrayList = (ArrayList) getArguments().getSerializable("ShowPageFragment.mClipsHashesArrayList");
            mEpisodesHashesArrayList = (ArrayList) getArguments().getSerializable("ShowPageFragment.mEpisodesHashesArrayList");
        } else {
            LogUtils.LOGE(TAG, "You must set ShowPageFragment.mMediaId and ShowPageFragment.mPageName in the fragment arguments!");
        }

        // Runs whether or not the arguments were found. loadPresentedByAd, loadHeroImage and
        // subclass views dereference mMedia afterwards.
        mMedia = ContentManager.getInstance().getMedia(mMediaId);
    }

    /**
     * Requests an ad using a tag built from the media's DFP name and the phone medium banner size,
     * then loads it into the container. On load, presented_by_container fades in over 500 ms, but
     * only if the view still exists, since the ad can arrive after the view is gone.
     */
    protected void loadPresentedByAd(LayoutInflater inflater, ViewGroup container) {
        mAdView = AdManager.getPublisherAdView(inflater.getContext(), Constants.brand.getAdTag(mMedia.getDFPName()), AdManager.getCustomAdSize(AdManager.CustomAdSize.PHONE_MEDIUM_BANNER), new AdListener() {
            @Override
            public void onAdLoaded() {
                if (getView() != null) {
                    View container = getView().findViewById(R.id.presented_by_container);
                    fadeInView(container, 500, null);
                }
            }
        });
        AdManager.loadAd(mAdView, container, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // Clearing the flag here makes a return to the foreground count as a new page view.
        mPageViewSent = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Only the selected tab reports on resume, so tabs that are merely resumed send nothing.
        if (!mPageViewSent && isFragmentSelected()) {
            sendPageView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        // A recreated view counts as unseen until the tab is selected again.
        mFragmentHasBeenSeen = false;
    }

    /**
     * Alpha is zeroed before the view becomes visible so it does not appear fully opaque before
     * the animation starts. The listener may be null.
     */
    protected void fadeInView(View view, long duration, Animator.AnimatorListener listener) {
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(listener);
    }

    @Override
    public void onFragmentSelected() {
        LogUtils.LOGD(TAG, "Fragment selected: " + (mTab != null ? mTab.toString() : "null"));

        // Skips the send if a page view already went out since the last pause or deselection, for
        // example from onResume.
        if (!mPageViewSent) {
            sendPageView();
        }
        // Both flags are set after the send attempt; sendPageView does not read them.
        mFragmentHasBeenSeen = true;
        mFragmentIsSelected = true;
    }

    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment Deselected: " + (mTab != null ? mTab.toString() : "null"));
        mFragmentIsSelected = false;
        mPageViewSent = false; //Resets the flag so that we can send the next pageview
    }

    protected boolean hasFragmentBeenSeen() {
        return mFragmentHasBeenSeen;
    }

    protected boolean isFragmentSelected() { return mFragmentIsSelected; }

    /**
     * Worked example: a 1080 px phone screen gives 1080 × (int)(1080 × 0.5625) = 1080 × 607. A
     * 2048 px tablet screen is halved to 1024 × 576, a 16:9 box.
     */
    protected void loadHeroImage(Context context, ImageView heroImage) {
        // Display the image corresponding to the image style being shown
        int desiredWidth  = HelperMethods.getScreenWidth(context) / (HelperMethods.getDeviceForm(context) == DeviceForm.Tablet ? 2 : 1);
        int desiredHeight = (int)((double)desiredWidth * .5625);

        // Only API 17 and lower get explicit layout params, which requires heroImage to already
        // have params. Newer versions keep the size from the layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.LayoutParams layoutParams = heroImage.getLayoutParams();
            layoutParams.height = desiredHeight;
            layoutParams.width  = desiredWidth;
            heroImage.setLayoutParams(layoutParams);
        }

        // Requests the thumbnail style at the computed height.
        String remoteUrl = mMedia.getImageUrl("thumbnail", desiredHeight);

        MyGlide.loadWithPlaceholder(context, remoteUrl, heroImage);
    }


    /**
     * Sends the pageview event to analytics, generating all necessary variable fields to send
     */
    protected synchronized void sendPageView() {
        // Each early return leaves mPageViewSent false, so the next resume or selection retries.
        if (mMedia == null) {
            LogUtils.LOGE(TAG, "Failed to send page view: media object appears to be null!");
            return;
        }

        Activity activity = getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        if (application == null) {
            LogUtils.LOGE(TAG, "Failed to send page view: Application object could not be retrieved.");
            return;
        }

        // Build a model for this fragment
        mPageViewSent = true;
        AnalyticsParametersModel model = new AnalyticsParametersModel(getActivity());
        model.setPageName(getPageName());
        model.setSiteSection("shows");
        // Sub-sections are the media name and tab name with spaces removed, matching the segments
        // used in getPageName.
        model.setSubSections(mMedia.getName().replaceAll(" ", ""), mTab.getName(true).replaceAll(" ", ""));
        model.setVideoPlaybackHardware(HelperMethods.getVideoPlaybackHardware(application));
        model.setAssociatedNetwork(mMedia.getPrimaryNetwork());

        // Report the model
        AnalyticsManager.getInstance(null).PageView(model);
    }

    /**
     * Example: app name "App", media "Star Trek" and tab name "Episodes" give
     * "App:shows:StarTrek:Episodes". Without media, the result is just "App:shows".
     */
    protected String getPageName()
    {
        return (mMedia != null)
            ? Constants.brand.getAnalyticsAppName() + ":shows:" + mMedia.getName().replaceAll(" ", "") + ":" + mTab.getName(true).replaceAll(" ", "")
            : Constants.brand.getAnalyticsAppName() + ":shows";
    }
}
