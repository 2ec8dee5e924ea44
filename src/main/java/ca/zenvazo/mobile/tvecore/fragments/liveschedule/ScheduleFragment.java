/*
 * Shows a live schedule screen with a bar of channel tabs, built from the session's visible live
 * channels, and a view pager of per-day schedule pages for the selected channel. onCreateView
 * inflates the layout and starts a 10-second timeout that shows an error message. It then builds
 * the tabs through setupUI and registers for live-stream and schedule-crossover updates, and each
 * of those updates rebuilds the tabs. A tab is selected by a user click or by a programmatic
 * callOnClick from syncCurrentAffiliate. Selection fades the content out, installs a new pager
 * adapter, highlights the tab and scrolls the bar, then fades the content back in and sends a page
 * view a second later. The fields mCurrentChannelCode, mFirstDraw and mTimeOfLastDraw are shared
 * by these paths to drop repeated or too-frequent channel changes.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.activities.NavigatorActivity;
import ca.zenvazo.mobile.tvecore.adapters.SchedulePagerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.ScheduleSlidingTabLayout;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.LiveStreamUpdateListener;
import ca.zenvazo.mobile.tvecore.interfaces.OnBackPressedListener;
import ca.zenvazo.mobile.tvecore.interfaces.Parameterizable;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleCrossoverListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.PrefManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGD;
import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

public class ScheduleFragment extends Fragment implements LiveStreamUpdateListener, OnBackPressedListener,
        Parameterizable, ScheduleCrossoverListener
{
    private static final String TAG = LogUtils.makeLogTag(ScheduleFragment.class);

    /**
     * Replaced with a new adapter on every accepted channel selection, because each adapter is
     * built for one channel affiliate; null once the view is destroyed.
     */
    private SchedulePagerAdapter mSchedulePagerAdapter;

    private ColorableProgressBar mLoadingProgressBar;
    private LinearLayout mChannelLayout;
    private HorizontalScrollView mChannelLayoutScroller;
    /**
     * Tab views in the same order as the list from getVisibleLiveChannels, so an index into that
     * list also indexes this vector; syncCurrentAffiliate relies on this to click the matching
     * tab.
     */
    private Vector<View> mChannelViews;
    private ViewPager mViewPager;
    private ScheduleSlidingTabLayout mSlidingTabLayout;

    private ChannelAffiliateFactory mChannelAffiliateFactory;
    /**
     * Code of the selected channel; set by syncParams before any view exists and updated on each
     * accepted selection, then compared to drop a repeat selection of the same channel.
     */
    private String mCurrentChannelCode;
    /**
     * While true, the next tab click skips both the same-channel check and the one-second rate
     * limit; cleared by the first accepted click.
     */
    private boolean mFirstDraw = true;
    /**
     * Wall-clock time in milliseconds of the last accepted selection; zero lifts the rate limit.
     */
    private long mTimeOfLastDraw = 0;
    /**
     * Timer whose single task shows the error message after 10 seconds unless setupUI draws at
     * least one tab first and cancels it.
     */
    private Timer mTimeoutTask;
    /**
     * Channel code of the last page view sent, so sendPageView reports a channel only when it
     * differs from the previous report.
     */
    private String mLastPageViewCodeSent = null;

    /** Use this factory method to get a new instance (passing in data as a bundle) */
    public static ScheduleFragment newInstance(Bundle args)
    {
        ScheduleFragment fragment = new ScheduleFragment();
        // With null args no arguments are set, so onCreate passes null to syncParams, which falls
        // back to the session's current network and then the aggregate network.
        if(args != null)
        {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public ScheduleFragment()
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering here stops update callbacks from calling setupUI on a fragment whose view
        // fields are cleared below.
        SessionManager.getInstance().removeLiveStreamUpdateListener(this);
        ScheduleManager.getInstance().removeScheduleCrossoverListener(this);
        if(mTimeoutTask != null)
        {
            // Stops the pending timeout so it does not try to show the error for a view that no
            // longer exists.
            mTimeoutTask.cancel();
        }
        mTimeoutTask = null;
        if(mChannelViews != null)
        {
            mChannelViews.removeAllElements();
        }
        mChannelLayout = null;
        mChannelLayoutScroller = null;
        mLoadingProgressBar = null;
        mViewPager = null;
        mSlidingTabLayout = null;
        mSchedulePagerAdapter = null;
        // onCreate does not run again when only the view is recreated, so with the code cleared
        // the next setupUI finds no match and selects the first tab, unless putParams sets a
        // channel first.
        mCurrentChannelCode = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mChannelAffiliateFactory = null;
        // A null vector makes setupUI and syncCurrentAffiliate log and return without drawing.
        mChannelViews = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView so they outlive view re-creation;
        // onDestroyView only empties the vector.
        mChannelViews = new Vector<>();
        mChannelAffiliateFactory = new ChannelAffiliateFactory();
        // Runs before any view exists, so syncParams only sets mCurrentChannelCode here; the tab
        // click happens later in setupUI.
        syncParams(getArguments(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        mLoadingProgressBar = rootView.findViewById(R.id.loading_frame_progress_bar);

        // Tints the loader with the target network's brand color before the first channel is
        // drawn; an unknown code leaves the default color.
        if(mCurrentChannelCode != null)
        {
            Network current = ContentManager.getInstance().getNetworkByChannelCode(mCurrentChannelCode);
            if(current != null)
            {
                mLoadingProgressBar.setColor(current.getBrandColor());
            }
        }

        mViewPager = rootView.findViewById(R.id.channel_affiliate_viewpager);
        mSlidingTabLayout = rootView.findViewById(R.id.channel_affiliate_sliding_tabs);

        //Create a linear layout to contain the content descriptors to be used by the viewpager
        mChannelLayout = rootView.findViewById(R.id.channel_affiliate_layout);
        mChannelLayoutScroller = rootView.findViewById(R.id.channel_affiliate_scrollview_layout);

        // Reset per view so the first selection in a new view is never rate-limited.
        mTimeOfLastDraw = 0;
        mFirstDraw = true;
        // TimerTask runs on the timer's background thread, so the error view is shown through
        // runOnUiThread; it does nothing if the fragment is no longer attached and getActivity
        // returns null.
        mTimeoutTask = new Timer();
        mTimeoutTask.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Activity currentActivity = getActivity();
                if(currentActivity != null)
                {
                    currentActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onTimeout();
                        }
                    });
                }
            }
        }, 10000L);

        // Passes rootView directly, because getView still returns null until onCreateView returns.
        setupUI(rootView);

        // Registration happens after the first draw, and each callback rebuilds the tabs through
        // the no-argument setupUI.
        SessionManager.getInstance().addLiveStreamUpdateListener(this);
        ScheduleManager.getInstance().addScheduleCrossoverListener(this);

        return rootView;
    }

    private void onTimeout()
    {
        // getView is null after the view is destroyed; the overload logs and returns in that case.
        onTimeout(getView());
    }

    private void onTimeout(View rootView)
    {
        if(rootView == null)
        {
            LOGE(TAG, "Failed to show timeout view: rootView is null!");
            return;
        }

        // Only the loading and error messages inside the messaging container are swapped; the data
        // container's visibility is left as setupUI set it.
        rootView.findViewById(R.id.loading_messaging_container).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.error_messaging_container).setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for update callbacks once the view exists; synchronized on the fragment together
     * with the overload it calls.
     */
    private synchronized void setupUI()
    {
        View rootView = getView();

        if(rootView == null)
        {
            LOGE(TAG, "Could not draw Live Schedule, the root view of the fragment appears to be null!");
            return;
        }

        setupUI(rootView);
    }

    private synchronized void setupUI(final View rootView)
    {
        // Fetched fresh on every draw; its order defines tab order and the index used by
        // syncCurrentAffiliate.
        final List<ChannelAffiliate> liveStreams = SessionManager.getInstance().getVisibleLiveChannels();

        //Error Scenario: No visible live channels
        if(liveStreams == null)
        {
            LOGE(TAG, "Could not draw Live Schedule, we have no visible live streams!");
            return;
        }

        //Error Scenario: Data structures appear to be missing
        if(mChannelViews == null)
        {
            LOGE(TAG, "Could not draw Live Schedule, data structures appear to be missing!!");
            return;
        }

        //Clear all existing channels (since we're about to rebuild them)
        mChannelLayout.removeAllViews();
        // Cleared together with the layout so vector indices line up with the new list again.
        mChannelViews.removeAllElements();

        //Time to populate the channel list with new values
        for(int i=0; i<liveStreams.size(); i++)
        {
            // Each tab's click handler captures its own affiliate, channel code and view, so a
            // later click selects that channel even if the list changes.
            final ChannelAffiliate currentChannelAffiliate = liveStreams.get(i);
            final String channelCode = currentChannelAffiliate.getChannelCode();
            // Inflated against mChannelLayout for layout parameters but not attached; it is added
            // at the end of the loop.
            final View channelView = mChannelAffiliateFactory.newChannel(currentChannelAffiliate, mChannelLayout);

            //Handle clicking on a channel
            channelView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FragmentActivity currentActivity = getActivity();
                    // Clicks can arrive through callOnClick or queued input after the fragment has
                    // left its activity; such clicks are dropped.
                    if(currentActivity == null || !ScheduleFragment.this.isAdded() || ScheduleFragment.this.isDetached())
                    {
                        return;
                    }

                    //Do not change channels if we have fetched a channel recently
                    if(!mFirstDraw)
                    {
                        // Example: if the last accepted click was at 5000 ms, a click on a
                        // different channel at 5800 ms is dropped because 5800 <= 6000, and one at
                        // 6001 ms is accepted. A click on the current channel is always dropped
                        // once mFirstDraw is false.
                        if(mCurrentChannelCode != null && mCurrentChannelCode.equals(channelCode))
                        {
                            LOGD(TAG, "Attempt to redraw the same channel; ignoring request");
                            return;
                        }
                        else if(System.currentTimeMillis() <= (mTimeOfLastDraw + 1000L))
                        {
                            LOGE(TAG, "Rate limit reached for changing channels; ignoring request");
                            return;
                        }
                    }

                    //Mark the first draw as done and remember when this draw happened
                    mFirstDraw = false;
                    // Stamped before the UI work so the rate limit covers the whole change.
                    mTimeOfLastDraw = System.currentTimeMillis();

                    //Start hard reset of the UI
                    animateContentFrameOut(getView(), currentChannelAffiliate);

                    //Update the viewpager with the selected channel guide
                    mSchedulePagerAdapter = new SchedulePagerAdapter(getChildFragmentManager(), mViewPager, currentChannelAffiliate, HelperMethods.getDeviceForm(getActivity()));
                    // The new adapter replaces any pages of the previous channel in the pager and
                    // tab strip.
                    mViewPager.setAdapter(mSchedulePagerAdapter);
                    mSlidingTabLayout.setViewPager(mViewPager, getResources().getColor(R.color.sliding_tab_layout_color));
                    // Starts on today's page unless a previously viewed day is stored in
                    // preferences, in which case the adapter maps that date to a page position.
                    int mStartPagerItem = SchedulePagerAdapter.getToday();
                    String lastSchedule = PrefManager.getLastViewedScheduleDay(currentActivity);
                    if (lastSchedule != null) {
                        mStartPagerItem = mSchedulePagerAdapter.findPositionOfDate(lastSchedule);
                    }
                    mViewPager.setCurrentItem(mStartPagerItem);

                    //Reset the UI by marking all as unselected
                    for(View otherView : mChannelViews)
                    {
                        // The selected view is skipped here and given the selected style below.
                        if(channelView == otherView)
                        {
                            continue;
                        }
                        // Unselected style: transparent background, inactive logo shown,
                        // unselected text color.
                        otherView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        otherView.findViewById(R.id.channel_image_active).setVisibility(View.GONE);
                        otherView.findViewById(R.id.channel_image_inactive).setVisibility(View.VISIBLE);
                        ((TextView)otherView.findViewById(R.id.channel_id)).setTextColor(getResources().getColor(R.color.schedule_channel_name_unselected_text));
                    }

                    //Now mark our new selection as active
                    channelView.setBackgroundColor(getResources().getColor(R.color.schedule_header_bg));
                    // Selected style: header background, active logo shown, selected text color.
                    channelView.findViewById(R.id.channel_image_active).setVisibility(View.VISIBLE);
                    channelView.findViewById(R.id.channel_image_inactive).setVisibility(View.GONE);
                    ((TextView)channelView.findViewById(R.id.channel_id)).setTextColor(getResources().getColor(R.color.schedule_channel_name_text));

                    //Store a reference to the current channel code
                    mCurrentChannelCode = channelCode;
                    // The channel bar's background takes the brand color of the network found by
                    // the new channel code.
                    mChannelLayoutScroller.setBackgroundColor(ContentManager.getInstance().getNetworkByChannelCode(mCurrentChannelCode).getBrandColor());

                    //Scroll the channel bar to the selection, then setup the page change listener that will change
                    //the view's recycler view headers accordingly
                    syncCurrentAffiliate(false);

                    // Posted so the page change listener is attached on a later UI pass, after the
                    // adapter and starting page are set; the null checks cover a view destroyed in
                    // between.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSlidingTabLayout != null && mSchedulePagerAdapter != null)
                            {
                                mSlidingTabLayout.setOnPageChangeListener(mSchedulePagerAdapter.getOnPageChangeListener());
                            }
                        }
                    });

                    // Waits 1000 ms, twice the 500 ms fade-out, then fades the content in and
                    // reports a page view for mCurrentChannelCode; a destroyed view makes the
                    // fade-in log and return.
                    mViewPager.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //Fade in the content frame to show that something changed
                            animateContentFrameIn(getView());
                            sendPageView();
                        }
                    }, 1000);
                }
            });

            //Add the view to our vector (for tracking / possible events later on) and to layout
            mChannelViews.add(channelView);
            // Added in list order, so the vector and the layout stay in the same order.
            mChannelLayout.addView(channelView);
        }

        //Error Scenario: Failed to draw any of our channels for whatever reason
        if(mChannelViews.size() > 0)
        {
            //Success: Channels drawn; hide our messaging container and show our new data
            rootView.findViewById(R.id.data_container).setVisibility(View.VISIBLE);
            // At least one tab was built, so the data is shown and the messages are hidden.
            rootView.findViewById(R.id.messaging_container).setVisibility(View.INVISIBLE);

            //Help the user only if we have more than 1 channel listed
            if(mChannelViews.size() > 1)
            {
                // The tab bar is shown only with two or more channels; a single channel is still
                // selected, with its bar hidden.
                mChannelLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mChannelLayout.setVisibility(View.GONE);
            }

            //Stop the timeout task since we've managed to draw our content
            if(mTimeoutTask != null)
            {
                // Content is drawn, so the timer is cancelled to keep the error message from
                // replacing it.
                mTimeoutTask.cancel();
            }
            mTimeoutTask = null;
        }
        else
        {
            // No tabs were built: the messages stay visible, and the still-running timer shows the
            // error after 10 seconds.
            rootView.findViewById(R.id.data_container).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.messaging_container).setVisibility(View.VISIBLE);
        }

        //Sync internal focus variables so we're not trying to draw again later on
        rootView.invalidate();
        // Selects the current channel's tab, or the first tab, by simulating a click.
        syncCurrentAffiliate(true);
    }

    /**
     * Looks up the tab for mCurrentChannelCode by its index in the live channel list and scrolls
     * the bar to it; with causeClick it also fires that tab's click handler, and clicks the first
     * tab when none matches.
     */
    private void syncCurrentAffiliate(boolean causeClick)
    {
        final List<ChannelAffiliate> liveStreams = SessionManager.getInstance().getVisibleLiveChannels();
        //Error Scenario: No visible live channels
        if(liveStreams == null)
        {
            LOGE(TAG, "Could not draw Live Schedule, we have no visible live streams!");
            return;
        }

        //Error Scenario: We have not been setup with channels
        if(mChannelViews == null || mChannelViews.size() == 0)
        {
            LOGE(TAG, "Could not sync Live Schedule, we have not been drawn yet!");
            return;
        }

        boolean found = false;

        if(mCurrentChannelCode != null)
        {
            for(int i=0; i<liveStreams.size(); i++)
            {
                final int finalPosition = i;
                if(liveStreams.get(i).getChannelCode().equals(mCurrentChannelCode))
                {
                    // Zeroing the time lifts the one-second limit for the click below; a click on
                    // the same channel is still dropped unless mFirstDraw is set.
                    mTimeOfLastDraw = 0;
                    if(causeClick)
                    {
                        // Relies on the vector index matching the list index, which setupUI keeps
                        // by rebuilding both together.
                        mChannelViews.get(i).callOnClick();
                    }

                    // Posted so the scroll check runs after layout; the bar scrolls only if its
                    // content overflows in either direction.
                    mChannelLayout.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (mChannelLayoutScroller != null && (mChannelLayoutScroller.canScrollHorizontally(-1) || mChannelLayoutScroller.canScrollHorizontally(1)))
                            {
                                // Example: index 3, tab width 100 px and left padding 40 px give a
                                // scroll target of 3*100-40 = 260 px.
                                mChannelLayoutScroller.smoothScrollTo((finalPosition * getResources().getDimensionPixelOffset(R.dimen.schedule_channel_tab_width)) - getResources().getDimensionPixelSize(R.dimen.schedule_channel_tab_scrolling_left_padding), 0);
                            }
                        }
                    });
                    found = true;
                    break;
                }
            }
        }

        // Fallback when no code is set or no tab matches it: select the first tab with the rate
        // limit cleared.
        if(causeClick && !found && mChannelViews.size() > 0)
        {
            mTimeOfLastDraw = 0;
            mChannelViews.elementAt(0).callOnClick();
        }
    }

    /**
     * Starts a channel change: fades the loader in and the content out over 500 ms each.
     */
    private void animateContentFrameOut(View rootView, ChannelAffiliate channelAffiliate)
    {
        if(rootView == null)
        {
            LOGE(TAG, "Could not show loader: rootView is null!");
            return;
        }

        //Cancel any pending animations to show our loader
        mLoadingProgressBar.clearAnimation();

        //Configure the progress bar
        Network channelNetwork = ContentManager.getInstance().getNetworkByChannelAffiliateChannelName(channelAffiliate.getChannelName());
        // The loader color comes from the network found by the affiliate's channel name.
        mLoadingProgressBar.setColor(channelNetwork.getBrandColor());
        // Alpha is set before animating so the fade always starts from fully transparent, even
        // when an earlier fade was cut off.
        mLoadingProgressBar.setAlpha(0f);
        mLoadingProgressBar.animate().alpha(1f).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();

        //Cancel any pending animations to show our content
        final View oldContent = rootView.findViewById(R.id.content_frame);
        // Cancels any fade still running on the content before starting the new one.
        oldContent.clearAnimation();

        //Fade out the content (opposite of below)
        oldContent.setAlpha(1.0f);
        oldContent.animate().alpha(0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Reverses animateContentFrameOut over 1000 ms: the loader fades out and the content fades in.
     */
    private void animateContentFrameIn(View rootView)
    {
        if(rootView == null)
        {
            LOGE(TAG, "Could not show content: rootView is null!");
            return;
        }

        //Cancel any pending animations to hide our progress bar
        mLoadingProgressBar.clearAnimation();

        mLoadingProgressBar.setAlpha(1f);
        mLoadingProgressBar.animate().alpha(0f).setDuration(1000).setInterpolator(new AccelerateInterpolator()).start();

        //Cancel any pending animations to show our content
        final View newContent = rootView.findViewById(R.id.content_frame);
        newContent.clearAnimation();

        //Fade in the content
        newContent.setAlpha(0.0f);
        newContent.animate().alpha(1.0f).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void onLiveStreamsUpdated()
    {
        //Reset our duplicate-click prevention so it redraws for sure
        if(getActivity() == null)
        {
            return;
        }

        // With both flags reset, the click that setupUI triggers goes through even for the channel
        // already selected.
        mFirstDraw = true;
        mTimeOfLastDraw = 0;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Callbacks may arrive off the UI thread, so the rebuild runs on it.
                setupUI();
            }
        });
    }

    @Override
    public void onScheduleCrossover()
    {
        // Does nothing when the fragment is detached.
        if(getActivity() == null)
        {
            return;
        }

        //Reset our duplicate-click prevention so it redraws for sure
        mFirstDraw = true;
        mTimeOfLastDraw = 0;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setupUI();
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        // Back handling is passed to NavigatorActivity and reported as handled; in any other
        // activity the press is not handled here.
        FragmentActivity activity = getActivity();
        if(activity instanceof NavigatorActivity)
        {
            ((NavigatorActivity) activity).onScheduleBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean putParams(Bundle params)
    {
        // With doSync true, a new target is selected right away if the view exists.
        return syncParams(params, true);
    }

    /**
     * Resolves a target network from the bundle, then the session's current network, then the
     * aggregate network, and stores the code of its first channel affiliate. Returns true only
     * when the bundle supplied a non-null network, so fallbacks return false.
     */
    private boolean syncParams(Bundle params, boolean doSync)
    {
        boolean success = false;
        Network targetChannelName = null;
        if(params != null && params.containsKey("BUNDLE_SCHEDULE_TARGET_NETWORK"))
        {
            targetChannelName = (Network) params.getSerializable("BUNDLE_SCHEDULE_TARGET_NETWORK");
            success = (targetChannelName != null);
        }

        if(targetChannelName == null)
        {
            targetChannelName = SessionManager.getInstance().getCurrentNetwork();
        }
        if(targetChannelName == null)
        {
            targetChannelName = ContentManager.getInstance().getAggregateNetwork();
        }
        if(targetChannelName == null)
        {
            LOGE(TAG, "Failed to determine an appropriate target network!");
            return false;
        }

        String previousChannelCode = mCurrentChannelCode;
        // When the network has no affiliate, mCurrentChannelCode becomes null, so the next sync
        // clicks the first tab.
        ChannelAffiliate channelAffiliate = ContentManager.getInstance().getFirstChannelAffiliatesByChannelName(targetChannelName.getChannelAffiliateName());
        mCurrentChannelCode = channelAffiliate != null ? channelAffiliate.getChannelCode() : null;
        // Example: previous code "A" and new code null count as different; two null codes also
        // count as different because the previous one is null.
        boolean isDifferentChannel = previousChannelCode == null || !previousChannelCode.equals(mCurrentChannelCode);

        // Without a view the new code is only stored, and the next setupUI selects it.
        if(doSync && getView() != null)
        {
            if(isDifferentChannel)
            {
                // Setting mFirstDraw lets the click through; for the same channel the flag stays
                // as it was, so the click is dropped but the bar still scrolls.
                mFirstDraw = true;
            }
            syncCurrentAffiliate(true);
        }
        return success;
    }

    protected void sendPageView ()
    {
        Activity activity = getActivity();
        Application app = (activity != null ? activity.getApplication() : null);
        if(app != null)
        {
            // Skips the report when the same channel was the last one sent, so repeated fades for
            // one channel report once.
            if(mLastPageViewCodeSent == null || !mLastPageViewCodeSent.equals(mCurrentChannelCode))
            {
                AnalyticsParametersModel params = new AnalyticsParametersModel(getActivity());
                // Page name is the brand's analytics app name, ":schedule:", then the channel
                // code.
                params.setPageName(Constants.brand.getAnalyticsAppName() + ":schedule:" + mCurrentChannelCode);
                params.setSiteSection("schedule");
                params.setSubSections(mCurrentChannelCode);
                params.setVideoPlaybackHardware(HelperMethods.getVideoPlaybackHardware(app));
                AnalyticsManager.getInstance(app).PageView(params);

                // Recorded only after the report is handed to the analytics manager.
                mLastPageViewCodeSent = mCurrentChannelCode;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Schedule Channel Layout Factory
    //----------------------------------------------------------------------------------------------
    private class ChannelAffiliateFactory
    {
        //Handle creating the channel
        private View newChannel(ChannelAffiliate data, ViewGroup parent)
        {
            LayoutInflater channelAffiliateLayoutInflater = LayoutInflater.from(parent.getContext());
            View channelAffiliateView = channelAffiliateLayoutInflater.inflate(R.layout.schedule_channel_tab, parent, false);

            final Content channelAffiliateContent = data.getContent();
            // With logo images the first "logo" image goes into the active image view and the
            // first "logo-na" image into the inactive one; otherwise the affiliate's name is shown
            // as text.
            if(channelAffiliateContent != null && channelAffiliateContent.hasImages("logo", ("logo-na"))) {
                MyGlide.load(parent.getContext(),
                        channelAffiliateContent.getImageUrl("logo", 0),
                        (ImageView) channelAffiliateView.findViewById(R.id.channel_image_active));
                MyGlide.load(parent.getContext(),
                        channelAffiliateContent.getImageUrl("logo-na", 0),
                        (ImageView) channelAffiliateView.findViewById(R.id.channel_image_inactive));
            }else{
                ((TextView) channelAffiliateView.findViewById(R.id.channel_id)).setText(data.getName());
                channelAffiliateView.findViewById(R.id.channel_id).setVisibility(View.VISIBLE);
            }

            return channelAffiliateView;
        }
    }
}
