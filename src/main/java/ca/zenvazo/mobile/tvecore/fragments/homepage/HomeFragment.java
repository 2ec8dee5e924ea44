package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.adapters.HomePagerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.BrandableSlidingTabLayout;
import ca.zenvazo.mobile.tvecore.controls.HomePagerWrapper;
import ca.zenvazo.mobile.tvecore.data.NestedCollectionTab;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.Parameterizable;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteDestinationConfigManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen that shows one pager of collection tabs for the current network, rebuilding the
 * pager whenever the session's network changes and honouring a pending request to open a given
 * parent/nested collection.
 */
public class HomeFragment extends Fragment implements NetworkChangedListener, Parameterizable {

    private final String TAG = LogUtils.makeLogTag(this.getClass()); //Logging

    private View mContentView;
    private ColorableProgressBar mLoadingView;
    private View mErrorView;
    private HomePagerWrapper mHomePagerWrapper;
    private Request mTabsRequest;

    private int mAnimationTime;
    private Handler mDelayedDrawingHandler;

    /**
     * Pending navigation request as (parent tab collection id, nested collection id); null when
     * there is nothing to scroll to. It is cleared only once the pager has actually been
     * positioned.
     */
    private Pair<Long, Long> mScrollToCollection = null;

    /**
     * Tab index restored when no navigation request is pending; survives recreation through the
     * saved state bundle.
     */
    private int mLastPagerPosition = 0;

    public static HomeFragment newInstance(Bundle args) {
        final HomeFragment instance = new HomeFragment();
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationTime = getResources().getInteger(R.integer.homepage_network_animation_duration);
        checkArguments(savedInstanceState);
    }


    /**
     * Runs from both onCreate and onActivityCreated, so the scroll request is re-read from the
     * arguments each time. Saved state takes priority over arguments for the pager position, and
     * the position stays 0 when both are null.
     */
    private void checkArguments(final Bundle b) {
        final Bundle args = getArguments();

        setScrollToCollectionFromParams(args);

        Bundle bundle = b;
        if (bundle == null) {
            bundle = args;
        }
        if (bundle == null) {
            return;
        }
        mLastPagerPosition = bundle.getInt("BUNDLE_LAST_PAGER_POSITION", 0);
    }

    /**
     * Extract ID information from provided Bundle and set the collection to scroll to if it exists
     * @param args Bundle from which to extract the ID of the collection stored in home
     */
    private void setScrollToCollectionFromParams(Bundle args) {
        // Reset first so a bundle lacking either id clears any earlier request instead of leaving
        // a stale one behind.
        mScrollToCollection = null;
        // Both ids must be present; one alone is ignored.
        if (args != null
                && args.containsKey("BUNDLE_SHOW_PARENT_COLLECTION")
                && args.containsKey("BUNDLE_SHOW_NESTED_COLLECTION")) {
            mScrollToCollection = new Pair<>(args.getLong("BUNDLE_SHOW_PARENT_COLLECTION"),
                                                        args.getLong("BUNDLE_SHOW_NESTED_COLLECTION"));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live position is saved without changing mLastPagerPosition, so a later network
        // switch in this view does not open this tab index.
        outState.putInt("BUNDLE_LAST_PAGER_POSITION", getPagerPosition());
    }

    /** The pager's current tab while it shows one, else the last stored position. */
    private int getPagerPosition() {
        return mHomePagerWrapper != null && mHomePagerWrapper.getAdapter() != null
                ? mHomePagerWrapper.getViewPager().getCurrentItem() : mLastPagerPosition;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkArguments(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Remove "by default" listener
        SessionManager.getInstance().removeNetworkChangedListener(this);
        if (mTabsRequest != null) {
            mTabsRequest.cancel();
        }
        mTabsRequest = null;
        if (mDelayedDrawingHandler != null) {
            // Drops pending delayed tab drawing, because those runnables would otherwise touch
            // views that have been released.
            mDelayedDrawingHandler.removeCallbacksAndMessages(null);
        }
        // Null handler is the signal a late tab response checks before posting anything.
        mDelayedDrawingHandler = null;

        mContentView = null;
        mLoadingView = null;
        mErrorView = null;
        mLastPagerPosition = getPagerPosition();
        mHomePagerWrapper = null;
        mScrollToCollection = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mContentView = rootView.findViewById(R.id.content_view);
        mLoadingView = (ColorableProgressBar) rootView.findViewById(R.id.loading_spinner);
        mErrorView = rootView.findViewById(R.id.error_view);

        mHomePagerWrapper = new HomePagerWrapper((ViewPager) rootView.findViewById(R.id.viewpager),
                                                            (BrandableSlidingTabLayout) rootView.findViewById(R.id.home_sliding_tabs));
        // Keeps one neighbouring tab page alive on each side of the current one.
        mHomePagerWrapper.setOffscreenPageLimit(1);

        showLoadingView();

        //Start the handler
        mDelayedDrawingHandler = new Handler(Looper.getMainLooper());


        //"By default" always listen to a change in network and react accordingly.
        SessionManager.getInstance().addNetworkChangedListener(this);

        // A successful reaction either positions the pager or switches the session network, which
        // is expected to call back into onNetworkChanged, so calling it here too would load twice.
        if ((mScrollToCollection == null
                || !reactToCollectionScroll())) {
                    //If there's no parameters to scrollTo -OR- if you failed to react
            //If we failed to react (successfully), skip to refreshing on current network and leave scrollTo until you refresh with the proper parent ID
            onNetworkChanged(SessionManager.getInstance().getCurrentNetwork());
        }

        return rootView;
    }


    private void showLoadingView() {
        // Views are null before onCreateView and after onDestroyView, so late callbacks become
        // no-ops.
        if (mContentView == null || mLoadingView == null || mErrorView == null) {
            return;
        }
        final Network n = SessionManager.getInstance().getCurrentNetwork();
        // Tints the spinner with the network brand colour, or the default brand colour when no
        // network is set.
        mLoadingView.setColor(n != null ? n.getBrandColor() : getResources().getColor(R.color.default_brand_color));

        mContentView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        if (mContentView == null || mLoadingView == null || mErrorView == null) {
            return;
        }
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    private void showErrorView() {
        if (mContentView == null || mLoadingView == null || mErrorView == null) {
            return;
        }
        mContentView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean putParams(Bundle params) {
        // Returns true when the request was acted on now or deferred to a network switch, and
        // false when there was nothing to act on.
        setScrollToCollectionFromParams(params);
        if (mScrollToCollection != null) {
            return reactToCollectionScroll();
        } else {
            return false;
        }
    }

    /**
     * Method responsible for reacting to a navigation request (ie: to an internal path within the app)
     * and performing the proper reaction. This may involve scrolling to the proper tab or scrolling to a new network.
     *
     * @return True if reacted successfully, false otherwise
     */
    private boolean reactToCollectionScroll() {
        //No scroll request, or current network returns null -> cannot react yet. Failed to react
        if (mScrollToCollection == null || SessionManager.getInstance().getCurrentNetwork() == null) {
            return false;
        }

        // Compares the parent id against the current network's tab collection id to decide between
        // scrolling in place and switching networks.
        if ((long) mScrollToCollection.first == SessionManager.getInstance().getCurrentNetwork().getTabCollection()) {
            //The parent collection we want to navigate to IS the current network. Attempt to do so
            if (mHomePagerWrapper != null && mHomePagerWrapper.getAdapter() != null) {
                mHomePagerWrapper.setCurrentItem(((HomePagerAdapter) mHomePagerWrapper.getAdapter()).getCollectionPosition(mScrollToCollection.second));

                // Cleared only after the position is set; on the failure branch below it stays
                // pending.
                mScrollToCollection = null;

            } else {
                //This failed, exit with failure
                return false;
            }
        } else {
            //Scroll to a new network
            SessionManager.getInstance().setCurrentNetwork(ContentManager.getInstance().getNetworkByTabCollectionId(mScrollToCollection.first));

            //Note: we don't clear scroll request, success will be deferred
        }
        //Did something
        return true;
    }

    /**
     * Checks whether the tabs already contain the 'All Movies' tab
     * @param tabs The tabs to search
     * @param id The ID of the 'All Movies' collection
     * @return True if a tab with the given ID exists, false otherwise
     */
    private boolean tabsContainsAllMovies(ParentCollectionForNetwork tabs, String id) {
        for (NestedCollectionTab tab : tabs.getNestedCollectionTabs()) {
            // The configured id is a string and is parsed on every pass, so a non-numeric value
            // throws NumberFormatException; the caller's catch handles that.
            if (tab.getId() == Integer.parseInt(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject getAllMoviesTabJson(String id) throws JSONException {
        // Builds a minimal tab with an empty Images array. The id is inserted unquoted, so it must
        // be numeric for the JSON to parse.
        String json = String.format(Locale.CANADA,
                "{\"Id\":%s,\"Name\":\"All Movies\",\"Desc\":null,\"ItemsType\":\"Content\",\"Images\":[]}",
                id);
        return new JSONObject(json);
    }

    /**
     * Computes the index of the All Movies tab, based on remote config
     * @param tabs The list of tabs to insert the All Movies tab into
     * @return The configured index (3 by default), at most the number of tabs
     */
    private int getAllMoviesTabIndex(ParentCollectionForNetwork tabs) {
        String index = RemoteDestinationConfigManager.getInstance().getValue("AllMoviesCollectionIndex");
        // Default position when the remote value is missing or empty.
        int value = 3;
        //Use the remote override if one exists
        if (index != null && !index.isEmpty()) {
            value = Integer.parseInt(index);
        }
        //Bound the maximum index so that exception does not throw
        return value >= tabs.getNestedCollectionTabs().size() ? tabs.getNestedCollectionTabs().size() : value;
    }

    @Override
    public synchronized void onNetworkChanged(final Network network) {

        showLoadingView();

        // Clears the old network's pages straight away; mHomePagerWrapper must not be null here,
        // so this is only valid while the view exists.
        mHomePagerWrapper.setAdapter(null);
        if (mTabsRequest != null) {
            // Cancels any in-flight tab request and pending draw, so results for a previous
            // network cannot be drawn over this one.
            mTabsRequest.cancel();
        }
        if (mDelayedDrawingHandler != null) {
            mDelayedDrawingHandler.removeCallbacksAndMessages(null);
        }

        if (network == null) {
            //Null network should never be given here.
            LogUtils.LOGE(TAG, "Null network provided; cannot draw anything!");
            return;
        }

        //Load cached data if possible
        final ParentCollectionForNetwork parentCollectionForNetwork = ContentManager.getInstance().getParentCollectionForNetwork(network);
        //Note: could be null if not loaded yet; fall back to requesting the tabs
        if (parentCollectionForNetwork == null || parentCollectionForNetwork.getNestedCollectionTabs() == null
                                                            || parentCollectionForNetwork.getNestedCollectionTabs().isEmpty()) {
            LogUtils.LOGW(TAG, "Home tabs for network " + network.toString() + " are not loaded. These should be loaded at app start.");
            final long requestStartTime = System.currentTimeMillis();
            mTabsRequest = NetworkRequestBuilder.getParentCollectionTabsRequest(
                    network,
                    new Response.Listener<ParentCollectionForNetwork>() {
                        @Override
                        public void onResponse(final ParentCollectionForNetwork response) {
                            mTabsRequest = null;
                            // A null handler means the view was destroyed while the request was in
                            // flight.
                            if (mDelayedDrawingHandler == null) {
                                return;
                            }
                            // Subtracts the request time so the combined wait still matches the
                            // animation length. For example, 400 ms of animation and a 150 ms
                            // request give a 250 ms delay; a negative delay just runs at once.
                            final long networkRequestDuration = System.currentTimeMillis() - requestStartTime;
                            mDelayedDrawingHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            onNetworkTabsLoaded(response, network);
                                        }
                                    },
                                    mAnimationTime - networkRequestDuration);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mTabsRequest = null;
                            showErrorView();
                            LogUtils.LOGE(TAG, "Failed to fetch home tabs for network " + network.toString() + " :: " + error.getMessage());
                        }
                    }
            );

            NetworkRequestManager.addRequests(mTabsRequest);

        } else {
            LogUtils.LOGD(TAG, "Using cached Home tabs for network " + network.toString() + " :: " + parentCollectionForNetwork.getNestedCollectionTabs().size());
            if (mDelayedDrawingHandler != null) {
                mDelayedDrawingHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onNetworkTabsLoaded(parentCollectionForNetwork, network);
                            }
                        },
                        mAnimationTime
                );
            }
        }
    }


    /**
     * set the homepager tabs and palette
     *
     * @param parentCollectionForNetwork response from api call. containing all the tab objects.
     * @param network the network the tabs belong to
     */
    private synchronized void onNetworkTabsLoaded(final ParentCollectionForNetwork parentCollectionForNetwork, final Network network) {

        final HomePagerWrapper homePagerWrapper = mHomePagerWrapper;
        if (homePagerWrapper == null) {
            return;
        }

        // Posted to the pager view so the work runs on the UI thread after layout.
        homePagerWrapper.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String allMoviesRemoteDestination = RemoteDestinationConfigManager.getInstance().getValue("AllMoviesCollection");
                            String allMoviesIndex = RemoteDestinationConfigManager.getInstance().getValue("AllMoviesCollectionIndex");
                            // The extra tab is added only for the CTV brand, only when both config
                            // values are set, and only when the list does not already hold it. The
                            // list is changed in place, so the duplicate check prevents repeat
                            // inserts on cached data.
                            if (Constants.brand.getBrandName().equals("CTV")
                                    && allMoviesRemoteDestination != null && !allMoviesRemoteDestination.isEmpty()
                                    && allMoviesIndex != null && !allMoviesIndex.isEmpty()
                                    && !tabsContainsAllMovies(parentCollectionForNetwork, allMoviesRemoteDestination)) {
                                JSONObject extraTab = getAllMoviesTabJson(allMoviesRemoteDestination);
                                parentCollectionForNetwork.getNestedCollectionTabs().add(getAllMoviesTabIndex(parentCollectionForNetwork), new NestedCollectionTab(extraTab));
                            }

                            final HomePagerAdapter adapter = new HomePagerAdapter(
                                    getChildFragmentManager(),
                                    homePagerWrapper.getViewPager(),
                                    parentCollectionForNetwork,
                                    network
                            );


                            homePagerWrapper.setAdapter(adapter);

                            // The tab strip logo appears only on tablets and never for aggregate
                            // networks.
                            final boolean hasLogo = HelperMethods.getDeviceForm(homePagerWrapper.getContext()) == DeviceForm.Tablet && !network.isAggregate();

                            int textColor;

                            switch (Constants.brand.getBrandName()) {
                                case "Comedy":
                                case "Bravo":
                                case "Space":
                                    textColor = getResources().getColor(R.color.white);
                                    break;
                                default:
                                    // Uses the session's current network rather than the network
                                    // parameter; it throws if no network is set, and the catch
                                    // below absorbs that.
                                    textColor = SessionManager.getInstance().getCurrentNetwork().getBrandColor();
                            }


                            homePagerWrapper.getBrandableSlidingTabLayout().setViewPager(
                                    homePagerWrapper.getViewPager(),
                                    textColor,
                                    hasLogo ? parentCollectionForNetwork.getImageUrl("logo-na", 0) : null);


                            // Must follow setViewPager so the page change listener is bound to the
                            // new adapter.
                            homePagerWrapper.syncOnPageChangedListener();

                            // The request is consumed even if the id is not found; the pager
                            // position then depends on what getCollectionPosition returns.
                            if (mScrollToCollection != null) {
                                //If there was a collection we wanted to scroll to, go there and "consume" the navigation request (EVEN IF IT FAILS TO NAVIGATE - if not found does nothing)
                                homePagerWrapper.getViewPager().setCurrentItem(
                                        adapter.getCollectionPosition(mScrollToCollection.second));
                                mScrollToCollection = null;
                            } else {
                                homePagerWrapper.getViewPager().setCurrentItem(
                                        mLastPagerPosition);
                            }
                            showContentView();
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Failed to sync UI after network tabs were loaded: " + e.getMessage());
                        }
                    }
                });

    }


}
