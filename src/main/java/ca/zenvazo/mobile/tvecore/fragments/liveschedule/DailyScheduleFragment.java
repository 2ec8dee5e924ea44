/*
 * Shows one day's listings for one channel affiliate in a vertical RecyclerView and keeps its
 * scroll position in step with other schedule lists through a timestamp held by
 * SynchronizedScheduleListViewManager. On resume it either fetches the day's listings over the
 * network or uses ones ScheduleManager already holds. In both cases it waits until about one
 * second after the start before filling the adapter, hiding the progress bar and scrolling to the
 * item matching the shared timestamp. When the user drags the list and it comes to rest, the
 * scroll listener writes the start time of the first mostly visible item back to the shared
 * manager. notifyTimeStampChanged and schedule crossover events re-scroll or reload the list on
 * the UI thread. On tablets, selecting the fragment either loads a medium-rectangle ad or moves
 * the activity's shared ad view into this layout.
 */
package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.Converters;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.interfaces.HomeRecyclerViewPoolProvider;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleCrossoverListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticAdHolder;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.VideoInfoSyncManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.mobile.tvecore.views.SimpleVerticalDividerDecorator;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class DailyScheduleFragment extends Fragment implements SynchronizedScheduleListViewListener, FragmentSelectedListener, ScheduleCrossoverListener {

    protected static final String TAG = LogUtils.makeLogTag(DailyScheduleFragment.class);

    @Nullable
    private PublisherAdView mAdView;
    @Nullable
    private Request mPullScheduleRequest;
    @Nullable
    private RecyclerView mRecycler;
    @Nullable
    private ColorableProgressBar mProgressBar;
    @Nullable
    private View mErrorMessage;
    /**
     * Posts on the main looper; it is created in onCreate and its pending population runnables are
     * cleared in onDestroy and at the start of every populateSchedule().
     */
    private Handler mDelayHandler;
    @Nullable
    private GregorianCalendar mDate;
    @Nullable
    private ChannelAffiliate mChannelAffiliate;
    @Nullable
    private LinearLayoutManager mLayoutManager;

    /**
     * Set by onFragmentSelected and cleared by onFragmentDeselected; it lets
     * updateScrollViewPosition leave a visible list alone when it is already scrolled to its end.
     */
    private boolean mIsVisible = false;
    /**
     * Becomes true on the first selection, even if no view exists yet, and is reset in
     * onDestroyView so the next view gets its ad again.
     */
    private boolean mFragmentHasBeenSeen = false;

    /**
     * Comes from the activity when it implements HomeRecyclerViewPoolProvider, otherwise from a
     * private pool; it is detached from the recycler in onDestroyView.
     */
    @Nullable
    private RecyclerView.RecycledViewPool mRecycledViewPool;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Set only by a drag, so scrolls done in code never publish a timestamp; only a drag
        // followed by the list settling does.
        boolean userTouchedListView = false;

        //region Overrides
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (userTouchedListView) {
                        //noinspection ConstantConditions
                        if (mLayoutManager != null) {
                            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                            View v = mLayoutManager.findViewByPosition(firstVisiblePosition);
                            if (v == null) {
                                LogUtils.LOGE(TAG, "Failed to find view position; schedules may not synchronize properly");
                            } else {
                                Rect visibleRect = new Rect();
                                v.getGlobalVisibleRect(visibleRect);
                                // A first item less than half shown gives way to the next one:
                                // with a measured height of 200 px and 80 px visible, 80 <= 100
                                // picks firstVisiblePosition + 1; with 150 px visible it keeps
                                // firstVisiblePosition.
                                int timeStampPosition = visibleRect.height() <= (v.getMeasuredHeight() / 2) ? firstVisiblePosition + 1 : firstVisiblePosition;
                                //noinspection ConstantConditions
                                SynchronizedScheduleListViewManager.getInstance().setLastTimeStamp(((ScheduleRecyclerAdapter) mRecycler.getAdapter()).getItem(timeStampPosition).getStartDateTime());
                            }
                        }
                        // Cleared after each settled drag so a later idle state caused by code
                        // scrolling does not publish again.
                        userTouchedListView = false;
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    userTouchedListView = true;
                    break;
            }
        }
        //endregion
    };
    // When set, the activity's static ad view is reused instead of loading a new one
    private boolean mUseSameAd = false;

    //region Initialization
    public static DailyScheduleFragment newInstance(@NonNull GregorianCalendar date, @NonNull ChannelAffiliate channelAffiliate) {
        // The two argument keys must match the ones onCreate checks, or onCreate throws.
        final DailyScheduleFragment scheduleFragment = new DailyScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DailyScheduleFragment.mDate", date);
        bundle.putSerializable("DailyScheduleFragment.mChannelID", channelAffiliate);
        scheduleFragment.setArguments(bundle);

        return scheduleFragment;
    }
    //endregion

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A pool from the activity lets schedule lists share recycled item views; a private pool
        // works but shares nothing.
        if (context instanceof HomeRecyclerViewPoolProvider) {
            LogUtils.LOGD(TAG, "Attached to activity that provides a view pool");
            mRecycledViewPool = ((HomeRecyclerViewPoolProvider) context).provideRecyclerViewPool(HomeRecyclerViewPoolProvider.HomeRecyclerTypes.DAILY_SCHEDULE);
        } else {
            LogUtils.LOGW(TAG, "Attached to activity that does not provides a view pool; may cause performance degradation");
            mRecycledViewPool = new RecyclerView.RecycledViewPool();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both the date and the channel affiliate are required; a missing Bundle or key ends in a
        // NullPointerException here rather than later.
        if (args == null || !args.containsKey("DailyScheduleFragment.mDate") || !args.containsKey("DailyScheduleFragment.mChannelID")) {
            throw new NullPointerException("DATE_BUNDLE_ID & CHANNEL_BUNDLE_ID must be passed into DailyScheduleFragment");
        }
        mDate = (GregorianCalendar) args.get("DailyScheduleFragment.mDate");
        mChannelAffiliate = (ChannelAffiliate) args.get("DailyScheduleFragment.mChannelID");
        mDelayHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDelayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_daily_schedule, parent, false);

        mRecycler = (RecyclerView) layout.findViewById(R.id.schedule_recycler);
        mRecycler.setRecycledViewPool(mRecycledViewPool);
        // The recycler's own size is treated as independent of its adapter contents, so data
        // changes do not force a relayout of the recycler.
        mRecycler.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new SimpleVerticalDividerDecorator(
                getResources().getColor(R.color.navigation_divider),
                HelperMethods.convertDpToPixels(inflater.getContext(), 1),
                false));

        mProgressBar = (ColorableProgressBar) layout.findViewById(R.id.schedule_progress_bar);
        //noinspection ConstantConditions
        final Network network = ContentManager.getInstance().getNetworkByChannelCode(mChannelAffiliate.getChannelCode());
        if (network != null) {
            mProgressBar.setColor(network.getBrandColor());
        }
        mErrorMessage = layout.findViewById(R.id.error_message);

        // on tablets, show an ad again once this fragment has been seen
        if (mFragmentHasBeenSeen && HelperMethods.getDeviceForm(getActivity()) == DeviceForm.Tablet) {
	        // onDestroyView clears mFragmentHasBeenSeen, so this branch runs when
	        // onFragmentSelected was called while no view existed and getView() returned null,
	        // which skipped the ad there.
	        if (!mUseSameAd) {
		        loadAd(layout);
	        }
	        else { // attach the shared ad view
		        onFragmentSelected();
	        }
        }

        return layout;
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Listings are reloaded on each resume, and both listeners are registered here and removed
        // in onPause, so a paused fragment receives neither crossover nor timestamp callbacks.
        populateSchedule();
        ScheduleManager.getInstance().addScheduleCrossoverListener(this);
        SynchronizedScheduleListViewManager.getInstance().addSynchronizedScheduleListViewListener(this);
        //noinspection ConstantConditions
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the pending request stops its callbacks from populating a paused fragment;
        // populateSchedule() starts a new one on resume.
        if (mPullScheduleRequest != null) {
            mPullScheduleRequest.cancel();
            mPullScheduleRequest = null;
        }
        ScheduleManager.getInstance().removeScheduleCrossoverListener(this);
        SynchronizedScheduleListViewManager.getInstance().removeSynchronizedScheduleListViewListener(this);
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The ad view is destroyed together with the view hierarchy; a recreated view loads a new
        // one.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        mFragmentHasBeenSeen = false;
        mLayoutManager = null;
        mRecycledViewPool = null;
        if (mRecycler != null) {
            // Detaching the pool drops the recycler's reference to it before the recycler itself
            // is released.
            mRecycler.setRecycledViewPool(null);
        }
        mRecycler = null;
        mProgressBar = null;
        mErrorMessage = null;
    }
    //endregion

    //region Schedule population


    protected synchronized void populateSchedule() {
        // Only the latest request may populate the list, so any earlier one is cancelled first.
        if (mPullScheduleRequest != null) {
            mPullScheduleRequest.cancel();
            mPullScheduleRequest = null;
        }

        // The start time sets the delay below: the list appears at requestStartTime + 1000 ms or
        // right away if that moment has passed.
        final long requestStartTime = System.currentTimeMillis();
        // Removes any pending population runnable so two posts never fill the list one after
        // another.
        mDelayHandler.removeCallbacksAndMessages(null);
        // The network path runs only when ScheduleManager lacks listings for this channel and day.
        if (!ScheduleManager.getInstance().haveListingsForDay(mChannelAffiliate, mDate)) {
            NetworkRequestManager.addRequests(mPullScheduleRequest = NetworkRequestBuilder.getDailyScheduleRequest(
                    mChannelAffiliate,
                    mDate,
                    new Response.Listener<List<Listing>>() {
                        @Override
                        public void onResponse(List<Listing> items) {
                            mPullScheduleRequest = null;

                            // Example: a response arriving 300 ms after the start gives a delay of
                            // 700 ms; one arriving after 1500 ms gives -500 ms, which Handler runs
                            // as soon as possible.
                            mDelayHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // The listings shown are read from ScheduleManager by channel
                                    // and date, not taken from the response list.
                                    populateSchedule(ScheduleManager.getInstance().getListingsForFullDay(mChannelAffiliate, mDate, true));
                                }
                            }, (requestStartTime + 1000L) - System.currentTimeMillis());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mPullScheduleRequest = null;
                            // A failed request passes null, which hides the progress bar and shows
                            // the error message.
                            populateSchedule(null);
                        }
                    }));
        } else {
            // Cached listings still wait out the same one-second window, so both paths show the
            // progress bar for about as long.
            mDelayHandler.postDelayed(new Runnable() {
                public void run() {
                    populateSchedule(ScheduleManager.getInstance().getListingsForFullDay(mChannelAffiliate, mDate, true));
                }
            }, (requestStartTime + 1000L) - System.currentTimeMillis());
        }
    }

    /**
     * Fills or refreshes the list; it does nothing once the fragment has no view or activity,
     * which covers callbacks arriving after onDestroyView.
     */
    protected synchronized void populateSchedule(@Nullable List<Listing> listings) {
        LogUtils.LOGD(TAG, "Populating schedule for " + (mChannelAffiliate == null ? "null" : mChannelAffiliate.getChannelCode()) + " : " + (mDate == null ? "null" : Converters.getDateString(mDate)) + " with " + (listings == null ? 0 : listings.size()) + " listings");
        final View rootView = getView();
        if (rootView == null || getActivity() == null) {
            return;
        }

        //noinspection ConstantConditions
        mProgressBar.setVisibility(View.GONE);
        // An empty or null result shows the error message; the recycler's visibility is left as it
        // was.
        if (listings == null || listings.isEmpty()) {
            //noinspection ConstantConditions
            mErrorMessage.setVisibility(View.VISIBLE);
        } else {
            //Sort the listings by date
            Collections.sort(listings, new Listing.Comparators.SortByDate());

            //noinspection ConstantConditions
            mErrorMessage.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
            // The adapter is built once per view; later calls only call notifyDataSetChanged on
            // it.
            if (mRecycler.getAdapter() == null) {
                ScheduleRecyclerAdapter adapter = new ScheduleRecyclerAdapter(getActivity(), listings, mChannelAffiliate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //noinspection ConstantConditions
                        VideoInfoSyncManager.prepareContent(getActivity(), ContentManager.getInstance().getContent(mChannelAffiliate.getContentId()), Constants.brand.getAnalyticsAppName() + ":schedule");
                    }
                });
                mRecycler.setAdapter(adapter);
            } else {
                //noinspection ConstantConditions
                mRecycler.getAdapter().notifyDataSetChanged();
            }

            // Scrolls only after data is present, because the target position is looked up in the
            // adapter.
            updateScrollViewPosition();
        }
    }

    @Override
    public void onScheduleCrossover() {
        // Crossover callbacks may arrive off the UI thread, so the reload is posted to it, and
        // only while the fragment is added.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateSchedule();
                }
            });
        }
    }
    //endregion

    //region Synchronization

    @Override
    public void notifyTimeStampChanged(@Nullable String oldTimeStamp) {
        LogUtils.LOGD(TAG, "TimeStamp Changed in fragment " + getTabName() + " :: " + oldTimeStamp);

        // The timestamp callback may come from any thread; view work is posted to the UI thread
        // and skipped once the fragment is detached.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateScrollViewPosition();
                }
            });
        }
    }

    private void updateScrollViewPosition() {
        if (mRecycler != null && mRecycler.getAdapter() != null && mLayoutManager != null) {
            // Removing before adding keeps exactly one registration of the scroll listener however
            // often this method runs.
            mRecycler.removeOnScrollListener(mOnScrollListener);

            // A visible tab that is already scrolled to its last item is left where it is
            if (!mIsVisible || (mLayoutManager.findLastCompletelyVisibleItemPosition() != mRecycler.getAdapter().getItemCount() - 1)) {

                // The adapter maps the shared timestamp to a row index, which is then placed at
                // the top of the list with no offset.
                final int scrollTo = ((ScheduleRecyclerAdapter) mRecycler.getAdapter()).getScrollToPosition(SynchronizedScheduleListViewManager.getInstance().getLastTimeStamp());
                LogUtils.LOGD(TAG, "Quick Scrolling in tab " + getTabName() + " to position " + scrollTo);
                mLayoutManager.scrollToPositionWithOffset(scrollTo, 0);
            }
            mRecycler.addOnScrollListener(mOnScrollListener);
        } else {
            LogUtils.LOGE(TAG, "Failed to update scroll position as the list view or adapter appear to be null!");
        }
    }

    /**
     * Builds the "channelCode : date" label used only in log messages, with "null" for a missing
     * part.
     */
    private String getTabName() {
        return (mChannelAffiliate == null ? "null" : mChannelAffiliate.getChannelCode()) + " : " + (mDate == null ? "null" : Converters.getDateString(mDate));
    }
    //endregion


	@Override
	public void onFragmentSelected() {
		LogUtils.LOGD(TAG, "Fragment Selected: " + getTabName());
		FragmentActivity activity = getActivity();
        if (activity == null) {
	        return;
        }

		// The fragment counts as visible as soon as it is selected with an activity present,
		// before any ad work.
		mIsVisible = true;

		if (HelperMethods.getDeviceForm(activity) == DeviceForm.Tablet) {
			View rootView = getView();
            if (rootView != null) {
				// With mUseSameAd the activity's shared ad view is moved in on every selection;
				// otherwise a new ad is loaded only on the first selection of this view.
				if (mUseSameAd) {
					attemptToRecycleAd(activity, rootView);
				}
				else if (!mFragmentHasBeenSeen) {
					loadAd(rootView);
				}
            }
		}

		// Set even when no view existed, so onCreateView can catch up on the skipped ad.
		mFragmentHasBeenSeen = true;
	}


    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment deselected: " + (mChannelAffiliate == null ? "null" : mChannelAffiliate.getChannelCode()) + " : " + (mDate == null ? "null" : Converters.getDateString(mDate)));
        // Being hidden lets the next timestamp change scroll this list even if it sits at its last
        // item.
        mIsVisible = false;
    }

	
	//region Ad handling
	private void loadAd(final View rootView) {
		// A failed load hides the top-level ad container but keeps its space, since INVISIBLE
		// still takes part in layout.
		mAdView = AdManager.getPublisherAdView(getActivity(), Constants.brand.getAdTag("liveschedule"), AdSize.MEDIUM_RECTANGLE, new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The catch keeps a missing container or a released view from throwing inside the
				// ad callback; the failure is only logged.
				try {
					rootView.findViewById(R.id.top_level_ad_container).setVisibility(View.INVISIBLE);
				}
				catch (Exception exception) {
					LogUtils.LOGE(TAG, "Failed to hide ad after failing to load: " + exception.getMessage());
				}
			}
		});


		// The ad is placed in the layout_ad container of the view that was passed in.
		AdManager.loadAd(mAdView, (ViewGroup) rootView.findViewById(R.id.layout_ad), null, false);
	}

    /**
     * Does nothing unless the activity implements StaticAdHolder and holds an ad view; the move is
     * posted to the UI thread.
     */
    private void attemptToRecycleAd(Activity activity, final View rootView) {
        if (activity instanceof StaticAdHolder) {
            final PublisherAdView adView = ((StaticAdHolder) activity).getStaticAdView();
            if (adView != null) {
                //noinspection ConstantConditions
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A view can have only one parent, so the ad must be removed from its
                        // current parent before addView, which would otherwise throw
                        // IllegalStateException.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        ((FrameLayout) rootView.findViewById(R.id.ad_layout)).addView(adView);
                    }
                });
            }
        }
    }
    //endregion
}
