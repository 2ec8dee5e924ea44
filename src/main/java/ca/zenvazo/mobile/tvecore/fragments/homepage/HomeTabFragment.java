package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.adapters.AxisViewRecyclerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.IndexableScrollbar;
import ca.zenvazo.mobile.tvecore.data.AxisItem;
import ca.zenvazo.mobile.tvecore.data.NestedCollectionTab;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.fragments.IndexableFragment;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.FavoritesChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.interfaces.HomeRecyclerViewPoolProvider;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.AppIndexApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The ContentView for the HomeFragment's ViewPager.
 * Creates a RecyclerView and populates it with the data for its NestedCollectionTab.
 * Presents a layout with a ProgressBar while the data is fetched from the network.
 * Upon retrieving the data for the tab, the layout and adapter are generated via {@link #drawTab(boolean)}.
 */
public abstract class HomeTabFragment<T extends AxisItem> extends IndexableFragment implements
        AxisViewRecyclerAdapter.RecyclerAdapterInterface,
        AuthenticationListener,
        FavoritesChangedListener,
        FragmentSelectedListener{
    protected static final String TAG = LogUtils.makeLogTag(HomeTabFragment.class);

    private static final String ARG_TAB = "HomeTabFragment.mTab";
    private static final String ARG_HOST_NETWORK = "HomeTabFragment.mHostNetwork";

    /**
     * The NestedCollectionTab used to generate the data shown in this View
     */
    protected NestedCollectionTab mTab;

    /**
     * The Network whose Home contains this tab
     */
    protected Network mHostNetwork;

    /**
     * Used to persist and store the contents of this tab across tab redraws.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;

    private boolean mHasBeenSeen                     = false;
    private boolean mHasSentPageView                 = false;
    private boolean mCurrentlySelected               = false;
    private boolean mHasAZScrolling                  = false;
    private boolean mIsLoading                       = false;
    private boolean mIsLastPage                      = false;

    /**
     * The NestedCollectionTab's content
     */
    private RecyclerView mRecycler;
    private IndexableScrollbar mIndexableScrollbar;
    private List<T> mAxisItems;
    private AxisViewRecyclerAdapter mRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    private static final int PER_PAGE_COUNT = 15;
    private static final long AXIS_ITEM_FETCHING_DELAY_MINIMUM = 250L;
    private int mPageNumber = 1;

    /**
     * The same listener serves two modes: with an A-Z scrollbar it only tracks the letter under
     * the scroll position, otherwise it drives paging. Paging never runs while the indexable
     * scrollbar exists.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        boolean userTouchedListView = false;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            int lastVisibleItemPosition;
            if(mIndexableScrollbar != null) {
                mIndexableScrollbar.peek();

                if(dy > 0) { // Scrolling down
                    lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if(lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Convert the row position into an item position
                    lastVisibleItemPosition *= mRecyclerAdapter.getNumColumns();

                } else { // Scrolling up
                    lastVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    // Convert the row position into an item position
                    lastVisibleItemPosition *= mRecyclerAdapter.getNumColumns();
                }


                // Row times columns can fall outside the sorted list on a footer row, a short last
                // row or an empty layout, so the index is kept inside it.
                int sortedItemCount = mRecyclerAdapter.getSortedAxisItems().size();
                if(lastVisibleItemPosition < 0 || sortedItemCount == 0) {
                    return;
                }
                lastVisibleItemPosition = Math.min(lastVisibleItemPosition, sortedItemCount - 1);
                AxisItem axisItem = (AxisItem) mRecyclerAdapter.getSortedAxisItems().get(lastVisibleItemPosition);

                mIndexableScrollbar.onViewScrolledTo(axisItem.getCharacterRepresentative());
            }else {

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();


                // Upon scrolling down, if all AxisItems that are laid out are visible (i.e., they're on screen),
                // and we're not currently loading, and it's not the last page, load more items
                if (!mIsLoading && !mIsLastPage &&
                        ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 )) {
                    loadMoreItems();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
    };

    /**
     * The page number is bumped before the request. The error path in fetchTabContents, or
     * onCancelled for a cancelled page, steps it back when an adapter already holds data.
     */
    private void loadMoreItems() {
        mIsLoading = true;
        mPageNumber++;
        fetchTabContents(true, mPageNumber);
    }

    /**
     * Steps the page number back and removes the loading footer for a failed or cancelled request
     * of the current page; a stale request, whose page was already given back, changes nothing.
     */
    private void givePageBack(int pageNumber) {
        if (mPageNumber > 1 && mPageNumber == pageNumber) {
            mRecyclerAdapter.removeLoadingFooter();
            mPageNumber--;
        }
    }

    /**
     * Used to store this Fragment's Outlinks - the AppIndexingLinks that represent the AxisItems that are contained within it.
     * Only used by Fragments that provide AxisItems; can be ignored if not.
     */
    private List<AppIndexApi.AppIndexingLink> mCachedOutlinks = new ArrayList<>();

    /**
     * The View that is displayed if {@link #fetchTabContents(boolean, int)} fails to create AxisItems
     */
    private View mErrorView;

    /**
     * The ProgressView that is displayed while {@link #fetchTabContents(boolean, int)} is working to create AxisItems
     */
    private ColorableProgressBar mProgress;

    /**
     * The AsyncTask used to fetch data for this HomeTabFragment. Can be cancelled with {@link #onFragmentDeselected()}.
     */
    private AsyncTask<Void, Void, List<T>> mFetchTask;

    /**
     * Tab types other than CONTENT and MEDIA get IHomeTabFragment, whose hooks all return null or
     * do nothing. Both arguments go into the Bundle as Serializable so fillArguments can restore
     * them after the system recreates the fragment.
     */
    public static HomeTabFragment newInstance(NestedCollectionTab tab, Network hostNetwork){
        HomeTabFragment fragment;

        switch (tab.getType()) {
            case CONTENT:
                fragment = new HomeTabContentFragment();
                break;
            case MEDIA:
                fragment = new HomeTabMediaFragment();
                break;
            default:
                // Unknown HomeTab type - an error.
                LogUtils.LOGE(TAG, "Encountered unknown tab type: " + tab.toString());
                fragment = new IHomeTabFragment();
                break;
        }

        Bundle args = new Bundle();
        args.putSerializable(ARG_TAB, tab);
        args.putSerializable(ARG_HOST_NETWORK, hostNetwork);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void scrollViewTo(int position) {
        // Positions from the indexable scrollbar are item positions and are divided by the column
        // count to get a row. With 3 columns, item 7 scrolls to row 2.
        mLayoutManager.smoothScrollToPosition(mRecycler, null, position/mRecyclerAdapter.getNumColumns());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads mTab or mHostNetwork, including the analytics section set
        // just below.
        fillArguments();

        Activity activity = getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        // Falls back to an empty brand when no host network is set.
        String adBrand =  mHostNetwork != null ? mHostNetwork.getAdBrandName() : "";
        AnalyticsManager.getInstance(application).SetSection(adBrand);
    }

    /**
     * Fills Fragment variables from passed-in arguments.
     * Called during onCreate(); allows subclasses to override and add more parameters
     */
    protected void fillArguments(){
        Bundle args = getArguments();
        // Both keys are required, so a fragment built without newInstance fails fast here.
        if (args != null && args.containsKey(ARG_TAB) && args.containsKey(ARG_HOST_NETWORK)) {
            mTab = (NestedCollectionTab) args.get(ARG_TAB);
            mHostNetwork = (Network) args.get(ARG_HOST_NETWORK);
        }else{
            throw new RuntimeException("Missing parameters within HomeTabFragment");
        }

        // The all shows tab gets A-Z scrolling
        if (mTab.getId() == mHostNetwork.getAllShowsKey()) {
            mHasAZScrolling = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A providing activity shares one pool per recycler type across tabs. A subclass with no
        // type gets a null pool, which leaves the RecyclerView on its own default pool. A plain
        // activity gets a private pool that is not shared.
        if(context instanceof HomeRecyclerViewPoolProvider){
            if(getHomeRecyclerType() != null) {
                LogUtils.LOGD(TAG, "Attached to activity that provides a view pool");
                mRecycledViewPool = ((HomeRecyclerViewPoolProvider) context).provideRecyclerViewPool(getHomeRecyclerType());
            }else{
                LogUtils.LOGD(TAG, "Fragment does not properly define its recycler view pool type");
                mRecycledViewPool = null;
            }
        }else{
            LogUtils.LOGW(TAG, "Attached to activity that does not provides a view pool; may cause performance degradation");
            mRecycledViewPool = new RecyclerView.RecycledViewPool();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_home_tab, container, false);

        mRecycler = (RecyclerView) rootView.findViewById(R.id.home_recycler);
        mRecycler.setRecycledViewPool(mRecycledViewPool);
        mRecycler.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addOnScrollListener(mOnScrollListener);

        // On view re-creation with items already fetched, the tab is redrawn from the cached list
        // without a network call.
        if(mAxisItems != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    drawTab(false);
                }
            });
        }

        // These are looked up after drawTab is posted, so they are set by the time it runs.
        mProgress = (ColorableProgressBar) rootView.findViewById(R.id.progress_bar);
        mErrorView = rootView.findViewById(R.id.tv_error);

        // Listeners are registered per view and removed in onDestroyView, which keeps registration
        // paired with the view lifecycle.
        SessionManager.getInstance().addAuthenticationListener(this, new AuthenticationListener.AuthenticationAction.FilterFactory()
                .addFilter(AuthenticationListener.AuthenticationAction.LOGIN)
                .addFilter(AuthenticationListener.AuthenticationAction.LOGOUT));
        SessionManager.getInstance().addFavoritesListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared so the next onResume sends a fresh page view when this tab is still selected.
        mHasSentPageView = false;

        if(mRecyclerAdapter != null) {
            mRecyclerAdapter.onPauseView();
        }
        // Cancelling triggers onCancelled, which posts the error view for a first-page load.
        // mFetchTask is then dropped so no stale task is cancelled later.
        if(mFetchTask != null){
            mFetchTask.cancel(true);
        }
        mFetchTask = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SessionManager.getInstance().removeAuthenticationListener(this);
        SessionManager.getInstance().removeFavoritesListener(this);

        if(mRecyclerAdapter != null) {
            // The adapter is released with the view. A later onCreateView rebuilds it from
            // mAxisItems through drawTab(false).
            mRecyclerAdapter.onDestroyView();
            mRecyclerAdapter.onDestroy();
            mRecyclerAdapter = null;
        }

        mProgress = null;
        mErrorView = null;
        mRecycler = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!mHasSentPageView && mCurrentlySelected){
            sendPageView();
        }

        if(mAxisItems != null && mRecyclerAdapter != null){
            mRecyclerAdapter.onResumeView();
        }

        if(mCurrentlySelected && mFetchTask == null && (mRecyclerAdapter == null || !mRecyclerAdapter.isInitialized())){
            fetchTabContents();
        }
    }

    /**
     * Generates a RecyclerView for this HomeTabFragment based on the fetched AxisItems
     */
    protected void drawTab(boolean isLoadingMore){
        // Each guard returns quietly, because results can arrive after the view is gone.
        if(getView() == null){
            LogUtils.LOGE(TAG, "Cannot draw LayoutItems, RootView is NULL!");
            return;
        }

        if(mAxisItems == null){
            LogUtils.LOGE(TAG, "Cannot draw LayoutItems, AxisItems is NULL!");
            return;
        }

        if(mRecycler ==  null){
            LogUtils.LOGE(TAG, "Cannot draw LayoutItems, Recycler is NULL!");
            return;
        }

        // Check if we need to create a new adapter, or just add additional items to it
        if (!isLoadingMore) {
            mRecyclerAdapter = generateListAdapter(mAxisItems, mHostNetwork.areNetworkLogosInTabsEnabled());
            mRecyclerAdapter.setRecyclerAdapterInterface(this);

            mRecycler.setAdapter(mRecyclerAdapter);
            mRecycler.setHasFixedSize(mRecyclerAdapter.hasFixedSize());

            // Add item decorator for item margins
            mRecycler.addItemDecoration(getItemViewDecorator(mRecycler.getContext()));

            // Add loading footer at bottom of page
            mRecyclerAdapter.addLoadingFooter();
        } else {
            // Remove loading footer
            mRecyclerAdapter.removeLoadingFooter();

            // Add new items to our list of items
            if (mAxisItems.size() > 0) {
                addMoreItems(mAxisItems);

                // Check if this is the last page of results. If it is, don't add the loading footer. Otherwise, add it.
                if (mAxisItems.size() < PER_PAGE_COUNT) {
                    mIsLastPage = true;
                } else {
                    // otherwise, add our loading footer
                    mRecyclerAdapter.addLoadingFooter();
                }
            } else {
                // We've retrieved 0 items. This is the last page.
                mIsLastPage = true;
            }
        }

        showContentView(isLoadingMore);
    }

    protected abstract void addMoreItems(List<T> allItems);

    protected abstract AxisViewRecyclerAdapter generateListAdapter(List<T> items, boolean drawNetworkLogosInTabs);

    protected abstract HomeRecyclerViewPoolProvider.HomeRecyclerTypes getHomeRecyclerType();

    protected abstract RecyclerView.ItemDecoration getItemViewDecorator(Context context);

    /**
     * Displays the Tab's Content View
     */
    protected void showContentView(final boolean isLoadingMore){
        // UI changes are posted to the root view's queue and re-check the views, since
        // onDestroyView may null them first.
        View rootView = getView();
        if(rootView != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(mRecycler == null || mProgress == null || mErrorView == null){
                        return;
                    }

                    // When loading more, the list is already visible, so only the first draw fades
                    // it in.
                    if (!isLoadingMore) {
                        mRecycler.setAlpha(0f);
                        mRecycler.setVisibility(View.VISIBLE);
                        mRecycler.animate()
                                .alpha(1f)
                                .setDuration(350)
                                .start();

                        mProgress.animate()
                                .alpha(0f)
                                .setDuration(350)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The progress bar is reset to full alpha once hidden, so
                                        // a later showProgressView, which only toggles visibility,
                                        // shows it opaque.
                                        if (mProgress != null) {
                                            mProgress.setVisibility(View.INVISIBLE);
                                            mProgress.setAlpha(1f);
                                        }
                                    }
                                });

                        mErrorView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Set up on every content show. It rebinds the scrollbar to whichever adapter is
            // current.
            if(mHasAZScrolling) {
                mIndexableScrollbar = (IndexableScrollbar) rootView.findViewById(R.id.indexable_scrollbar);
                mIndexableScrollbar.setFullAlphabetMode(true);
                mIndexableScrollbar.setVisibility(View.VISIBLE);
                mIndexableScrollbar.enableOverlayMode(2000L, 250L);
                mIndexableScrollbar.setTextColors(mHostNetwork.getBrandColorUnparsed(), "#FFFFFF");
                mIndexableScrollbar.setRequestedTextSize(12, 1, 1);
                mIndexableScrollbar.setInflatableCharacterLayout(R.layout.row_show_indexable_entry, R.id.text_view);

                mIndexableScrollbar.setAdapterInterface(mRecyclerAdapter);
            }
        }else{
            LogUtils.LOGE(TAG, "Could not show content view: rootView is null!");
        }
    }

    /**
     * Displays the Tab's Error View
     */
    protected void showErrorView(){
        View rootView = getView();
        if(rootView != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(mRecycler == null || mProgress == null || mErrorView == null){
                        return;
                    }

                    mRecycler.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    mErrorView.setVisibility(View.VISIBLE);
                }
            });
        }else{
            LogUtils.LOGE(TAG, "Could not show error view: rootView is null!");
        }
    }

    /**
     * Displays the Tab's Progress View
     */
    protected void showProgressView(){
        View rootView = getView();
        if(rootView != null){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(mRecycler == null || mProgress == null || mErrorView == null){
                        return;
                    }

                    mRecycler.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.INVISIBLE);
                }
            });
        }else{
            LogUtils.LOGE(TAG, "Could not show progress view: rootView is null!");
        }
    }

    /**
     * Returns null when there is no activity or it does not implement
     * StaticDisplayItemClickListenerHolder. Callers must handle null.
     */
    protected DisplayItemClickListener getDisplayItemClickListenerFromParent(){
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null){
            LogUtils.LOGE(TAG, "Could not get DisplayItemClickListener, parent is NULL!");
        }else if(parentActivity instanceof StaticDisplayItemClickListenerHolder){
            return ((StaticDisplayItemClickListenerHolder) parentActivity).getDisplayItemClickListener();
        }else{
            LogUtils.LOGE(TAG, "Could not get DisplayItemClickListener, parent is not an instance of StaticDisplayItemClickListenerHolder!");
        }

        return null;
    }

    @Override
    public void onFragmentSelected() {
        // Every selection calls this, but it only hits the network when there is no initialized
        // adapter. Otherwise it just reports indexing.
        fetchTabContents(false, 1);

        LogUtils.LOGD(TAG, "Fragment Selected: " + (mTab != null ? mTab.toString() : "null"));
        mHasBeenSeen = true;
        mCurrentlySelected = true;

        if(!isDetached() && getActivity() != null) {
            if (!mHasSentPageView) {
                sendPageView();
            }
        }else{
            LogUtils.LOGD(TAG, "Fragment appears detached!");
        }
    }

    private void fetchTabContents() {
        fetchTabContents(false, 1);
    }

    /**
     * Initializes {@link #mAxisItems} with data from the current tab.
     * This is used to populate the tab.
     */
    private synchronized void fetchTabContents(final boolean isLoadingMore, final int pageNumber) {
        // The method is synchronized, so scroll-driven and selection-driven calls do not
        // interleave task creation.
        if(!isLoadingMore && mRecyclerAdapter != null && mRecyclerAdapter.isInitialized()){
            // The RecyclerAdapter is ready to go; report its content for indexing.
            sendIndexView(mRecycler, null);
        }else {
            // No usable data yet; fetch it.
            LogUtils.LOGD(TAG, "Request to fetch data for tab: " + (mTab != null ? mTab.toString() : "null"));

            if (!isLoadingMore) {
                mPageNumber = 1;
                mIsLastPage = false;
            }

            // Only one fetch is tracked at a time. Starting a new one cancels the previous, and
            // the cancelled one then posts the error view through onCancelled unless it was loading more.
            if (mFetchTask != null) {
                mFetchTask.cancel(true);
            }

            // Every supported SDK passes this check, so mFetchTask is always a fresh task here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                mFetchTask = new AsyncTask<Void, Void, List<T>>() {
                    private List<T> mAxisObjects; // the AxisItems that we're building

                    @Override
                    protected void onPreExecute() {
                        if(!isLoadingMore) {
                            showProgressView();
                        }
                    }

                    @Override
                    protected List<T> doInBackground(Void... voids) {

                        //Prevent crossfading from occurring too quickly
                        long startTime = System.currentTimeMillis();

                        //Prepare the call to retrieve all the AxisItems
                        final CountDownLatch mFinishedLatch = new CountDownLatch(1);
                        Request<List<T>> newsRequest = getCollectionsNetworkRequest(pageNumber, new Response.Listener<List<T>>() {
                            @Override
                            public void onResponse(List<T> response) {
                                mAxisObjects = response;
                                mFinishedLatch.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.LOGE(TAG, "Failed to fetch collection data for tab: " + mTab.toString());
                                mFinishedLatch.countDown();

                                // Cancelling from the error callback runs onCancelled, which shows
                                // the error view only for a first-page load.
                                if (mFetchTask != null) {
                                    mFetchTask.cancel(true);
                                }

                                if (mRecyclerAdapter != null && mRecyclerAdapter.isInitialized()) {
                                    // The RecyclerView already has data in it. Upon error, remove loading footer and
                                    // decrement current page number by 1, though, to avoid displaying empty page
                                    givePageBack(pageNumber);
                                }
                            }
                        });

                        if (newsRequest != null) {
                            NetworkRequestManager.addRequests(newsRequest);
                        }

                        try {
                            mFinishedLatch.await();
                        } catch (InterruptedException e) {
                            LogUtils.LOGE(TAG, "mFinishedLatch was interrupted!");
                        }

                        if (isCancelled()) {
                            // Do not return results from a cancelled task.
                            return null;
                        }

                        //Force the progress bar and crossfading for a moment
                        try {
                            // Pads the task to at least 250 ms. A 100 ms response sleeps 150 ms,
                            // and one over 250 ms does not sleep.
                            Thread.sleep(Math.max(0, AXIS_ITEM_FETCHING_DELAY_MINIMUM - (System.currentTimeMillis() - startTime)));
                        } catch (InterruptedException e) {
                            LogUtils.LOGE(TAG, "Interrupted while waiting minimum delay time between tab loading!");
                        }

                        return mAxisObjects;
                    }

                    @Override
                    protected void onPostExecute(List<T> axisObjects) {

                        //If mAxisObjects is valid or it's empty but we have webtiles, don't run the error block
                        if(mIsLoading || (axisObjects != null && (axisObjects.size() > 0 || hasWebTiles()))){
                            // AsyncTask does not call onPostExecute for a cancelled task, so this
                            // is a second guard.
                            if (isCancelled()) {
                                // Do not use axisObjects if the AsyncTask was cancelled.
                                return;
                            }

                            LogUtils.LOGD(TAG, "Drawing items to the UI: " + axisObjects.size() + " axis items + " + getWebTileCount() + " webtiles");

                            mAxisItems = axisObjects;
                            // Cleared here on a successful draw, and in onCancelled when a paged
                            // request fails or is cancelled.
                            mIsLoading = false;

                            drawTab(isLoadingMore);
                        } else {
                            LogUtils.LOGW(TAG, "No AxisItems were generated");
                            showErrorView();
                        }
                    }

                    @Override
                    protected void onCancelled(List<T> axisItems) {
                        LogUtils.LOGE(TAG, "Looks like we were canceled; show error view.");
                        if (isLoadingMore) {
                            mIsLoading = false;
                            // A paged request cancelled before its error path ran (as by onPause)
                            // gives its page back.
                            givePageBack(pageNumber);
                        } else {
                            showErrorView();
                        }
                    }
                };
            }

            AsyncTaskManager.execute(mFetchTask);
        }
    }

    public abstract Request<List<T>> getCollectionsNetworkRequest(int pageNumber, Response.Listener<List<T>> listener, Response.ErrorListener errorListener);

    protected boolean hasWebTiles(){
        return getWebTileCount() > 0;
    }
    /**
     * Webtiles count as content, so a tab with zero axis items but webtiles still draws instead of
     * erroring.
     */
    protected abstract int getWebTileCount();

    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment Deselected: " + (mTab != null ? mTab.toString() : "null"));
        mCurrentlySelected = false;
        // Reset so reselecting the tab sends a new page view.
        mHasSentPageView = false;

        if(mFetchTask != null){
            mFetchTask.cancel(true);
        }
        mFetchTask = null;
    }

    @Override
    public void onAuthenticationUpdated(AuthenticationListener.AuthenticationAction authenticationAction) {
        if(mRecyclerAdapter == null){
            // With no adapter, only a tab seen before and not currently selected refetches. A
            // selected tab refetches through onFragmentSelected.
            if(!mCurrentlySelected && hasBeenSeen()){
                fetchTabContents();
            }
        }else{
            mRecyclerAdapter.onAuthenticationUpdated();
        }
    }

    protected boolean hasBeenSeen(){
        return mHasBeenSeen;
    }

    protected synchronized void sendPageView(){
        Activity activity = getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        // No page view is sent without an application, and mHasSentPageView stays false so a later
        // resume or select retries.
        if(application != null) {
            AnalyticsParametersModel model = new AnalyticsParametersModel(getActivity());
            model.setPageName(getLocalPageName());
            model.setSiteSection("home");
            // Throws if mTab is null, unlike getLocalPageName, which guards it.
            model.setSubSections(mTab.getName().toLowerCase());
            model.setVideoPlaybackHardware(HelperMethods.getVideoPlaybackHardware(application));
            model.setAssociatedNetwork(mHostNetwork);
            AnalyticsManager.getInstance(application).PageView(model);
            mHasSentPageView = true;
        }
    }

    protected String getLocalPageName(){
        return Constants.brand.getAnalyticsAppName() + ":home" + (mTab != null ? ":" + mTab.getName().toLowerCase() : "");
    }

    @Override
    protected boolean enableIndexing() {
        return false;
    }

    /**
     * Source of truth for content indexation.
     * @param rootView the rootView of the home fragment.
     * @param axisItems the Contents this rootView is indexing.
     */
    protected synchronized void sendIndexView(View rootView, List<T> axisItems){
        enableIndexing();
    }

    /**
     * Fallback for unknown tab types. Its request is null, so a fetch never completes on its own;
     * the adapter is null, so drawTab would fail on setRecyclerAdapterInterface.
     */
    public static class IHomeTabFragment extends HomeTabFragment<AxisItem> {
        @Override
        public Request<List<AxisItem>> getCollectionsNetworkRequest(int pageNumber, Response.Listener<List<AxisItem>> listener, Response.ErrorListener errorListener) {
            return null;
        }

        @Override
        protected void addMoreItems(List<AxisItem> allItems) {

        }

        @Override
        protected AxisViewRecyclerAdapter generateListAdapter(List<AxisItem> items, boolean drawNetworkLogosInTabs) {
            return null;
        }

        @Override
        protected HomeRecyclerViewPoolProvider.HomeRecyclerTypes getHomeRecyclerType() {
            return null;
        }

        @Override
        protected RecyclerView.ItemDecoration getItemViewDecorator(Context context) {
            return null;
        }

        @Override
        protected int getWebTileCount() {
            return 0;
        }
    }
}
