/*
 * Abstract show-page tab that lists a media's episodes, clips or collection items in a
 * RecyclerView, with an optional season spinner above it; subclasses supply the views from the
 * inflated layout. Paging is driven by a per-tab list of hash maps inherited from the parent
 * fragment, one entry per season and content type, holding SeasonId, CurrentPageNumber,
 * ItemsDownloadedCount, ItemsAvailableCount, DownloadingCompleted and ContentType.
 * doRequestsByHashes walks that list to find the next unfinished entry for the selected season,
 * requests its next page, updates the entry's counters in the response and then has
 * updateContentList either replace the adapter's rows or append to them. The first time the tab is
 * selected it builds the season adapter and loads page one; loadMoreItems appends further pages,
 * and choosing a season resets every entry before reloading. Login and logout events refresh the
 * list.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.adapters.SeasonAdapter;
import ca.zenvazo.mobile.tvecore.adapters.ShowPageContentListAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.PlusItem;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.enums.ShowPageTabType;
import ca.zenvazo.mobile.tvecore.helpers.PlusIntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.mobile.tvecore.views.SimpleVerticalDividerDecorator;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a StaticDisplayItemClickListenerHolder by forwarding to its activity, so the adapter
 * uses the activity's click handling.
 */
public abstract class ShowContentFragment extends ShowPageFragment implements AuthenticationListener, FragmentSelectedListener, StaticDisplayItemClickListenerHolder
{
    protected SeasonAdapter mSeasonsAdapter;
    private ShowPageContentListAdapter mContentListAdapter;

    protected Spinner mSeasonSelector;
    private ColorableProgressBar mProgressSpinner;
    private View mContainerLayout;
    private RecyclerView mContentRecycler;
    private TextView mEmptyContentTextView;
    /**
     * Reset to 1 on each fresh load and raised by loadMoreItems; the page actually fetched comes
     * from the entry's CurrentPageNumber, not from this field.
     */
    private int mPageNumber = 1;
    /**
     * The latest content request, kept so it can be cancelled when the season changes or the view
     * is destroyed.
     */
    private Request mContentRequest;
    private Request mSeasonRequest;
    /**
     * mIsLoading is set while a page request is out and cleared in its response; mIsLastPage is
     * set once no unfinished entry is left for the selected season.
     */
    protected boolean mIsLoading = false;
    protected boolean mIsLastPage = false;
    private Season mSelectedSeason;
    /**
     * Holds only the most recently received page (null after a failed request); rows are
     * accumulated inside the adapter through addMoreItems.
     */
    private List<Content> mContentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_show_episodes, container, false);

        // Any failure while wiring up the views is only logged, and the partly prepared view is
        // still returned.
        try
        {
            loadHeroImage(inflater.getContext(), getShowPosterView(view));

            mEmptyContentTextView = getEmptyContentTextView(view);

            // Grab views and prepare the content RecyclerView
            mContainerLayout = getPrimaryContainerLayout(view);
            mSeasonSelector = getSeasonSpinner(view);
            mProgressSpinner = getProgressView(view);
            mContentRecycler = getContentRecycler(view);
            // Rows are laid out in a vertical list; the divider decorator's last argument tells it
            // whether an initial spacer exists when seasons are shown.
            mContentRecycler.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
            mContentRecycler.setHasFixedSize(false);
            mContentRecycler.addItemDecoration(
                    new SimpleVerticalDividerDecorator(
                            getResources().getColor(R.color.show_list_divider_color),
                            getResources().getDimensionPixelOffset(R.dimen.show_list_row_divider_height),
                            (getInitialSpacerSizePx(inflater.getContext(), true) != 0))
            );

            // Starts in the loading state, with the content hidden until the first non-append
            // updateContentList call reveals it.
            mProgressSpinner.setVisibility(View.VISIBLE);
            mContainerLayout.setVisibility(View.GONE);

            // Only login and logout are listened for; the registration is undone in onDestroyView.
            SessionManager.getInstance().addAuthenticationListener(
                    this,
                    new AuthenticationAction.FilterFactory()
                    .addFilter(AuthenticationAction.LOGIN)
                    .addFilter(AuthenticationAction.LOGOUT)
            );
        }
        catch (Exception e)
        {
            LogUtils.LOGE(TAG, "This fragment has been destroyed. Cannot load fragment ui: " + e.getMessage());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Volley does not deliver responses for cancelled requests, so no callback touches the
        // views nulled below.
        SessionManager.getInstance().removeAuthenticationListener(this);

        if (mContentRequest != null)
        {
            mContentRequest.cancel();
        }

        if(mSeasonRequest != null)
        {
            mSeasonRequest.cancel();
        }

        // With the adapter and list cleared, a later selection goes back through loadContent, and
        // updateContentList returns early until the views exist again.
        mContentRequest = null;
        mSeasonRequest = null;
        mContentRecycler = null;
        mProgressSpinner = null;
        mContainerLayout = null;
        mSeasonSelector = null;
        mSeasonsAdapter = null;
        mContentListAdapter = null;
        mContentList = null;
    }

    /**
     * Each of these getters returns one view found in the layout inflated by onCreateView.
     */
    protected abstract ImageView getShowPosterView(final ViewGroup view);

    protected abstract TextView getEmptyContentTextView(final ViewGroup view);

    protected abstract Spinner getSeasonSpinner(final ViewGroup view);

    protected abstract ColorableProgressBar getProgressView(final ViewGroup view);

    protected abstract View getPrimaryContainerLayout(final ViewGroup view);

    protected abstract RecyclerView getContentRecycler(final ViewGroup view);

    /**
     * Called after a fresh, non-append list has been shown.
     */
    protected abstract void onSeasonChanged();

    /**
     * A nonzero result turns on the decorator's initial-spacer flag and is also given to the
     * adapter as its initial divider.
     */
    protected abstract int getInitialSpacerSizePx(final Context context, boolean hasSeasons);

    /**
     * Starts the walk again from the first entry in append mode; entries already marked complete
     * are skipped, so the first unfinished one for the season provides the next page.
     */
    protected void loadMoreItems() {
        mIsLoading = true;
        mPageNumber++;
        doRequestsByHashes(mSelectedSeason,0,mPageNumber,true);
    }

    /**
     * Finds the first entry at or after hashPosition whose SeasonId equals the season's id and
     * whose DownloadingCompleted is false, and requests that entry's current page; otherwise it
     * recurses to the next index, and past the end it marks the last page. For example, with
     * entries [S1 complete, S2 open] and season S2, index 0 is skipped and S2's page is requested;
     * with season S1 the walk runs off the end. The entry at hashPosition is read before any
     * check, so there must be one at that index.
     */
    private void doRequestsByHashes(final Season season, final int hashPosition, final int pageNumber,final boolean isLoadingMore)
    {

        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to request content for this tab as our tab object is null!");
            return;
        }

        // The clips tab uses the clips list; every other tab type uses the episodes list.
        List<HashMap<String, Object>> currentHashesArrayList = mEpisodesHashesArrayList;
        if(mTab.getType().equals(ShowPageTabType.CLIPS))
            currentHashesArrayList = mClipsHashesArrayList;

        final List<HashMap<String, Object>> finalCurrentHashesArrayList = currentHashesArrayList;
        final int nextHashPosition=hashPosition+1;
        /* Get the current page number according to the page request for current season*/
        final int currentPageNumber = ((int) finalCurrentHashesArrayList.get(hashPosition).get("CurrentPageNumber"));


        /* Get the season id according to the page request for current season*/
        final Long requestedSeason = ((Long) finalCurrentHashesArrayList.get(hashPosition).get("SeasonId"));

        /* Get the flag DownloadingCompleted if there are no more items to download from current season*/
        Boolean downloadingCompleted = ((Boolean) finalCurrentHashesArrayList.get(hashPosition).get("DownloadingCompleted"));

        // The page number and the available total are captured now, while the downloaded count is
        // read again inside the callback.
        final String contentType = ((String) finalCurrentHashesArrayList.get(hashPosition).get("ContentType"));
        //Total items
        final Long itemsAvailableCount =((Long) finalCurrentHashesArrayList.get(hashPosition).get("ItemsAvailableCount"));

        // The Long ids are compared with equals, so entries match by value.
        if(requestedSeason.equals(season.getId()) && !downloadingCompleted)
        {

            // The all-seasons entry asks for content across the whole media; every other season
            // uses the season-scoped request.
            if(!season.getId().equals(Season.ALL_SEASONS_ID))
            {
                mContentRequest = requestContentBySeason(season , currentPageNumber, contentType, new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        // Replaces the last page with this one; the adapter keeps the earlier
                        // rows.
                        mContentList = response;
                        mIsLoading = false;

                        final int currentItemsDownloaded = ((int) finalCurrentHashesArrayList.get(hashPosition).get("ItemsDownloadedCount"));

                        // The next walk over this entry will ask for the following page.
                        finalCurrentHashesArrayList.get(hashPosition).put("CurrentPageNumber",currentPageNumber+1);
                        // A failed request delivers a null list
                        int newTotalOfDownloadedItems = currentItemsDownloaded + (response != null ? response.size() : 0);
                        finalCurrentHashesArrayList.get(hashPosition).put("ItemsDownloadedCount", newTotalOfDownloadedItems);


                        // With 45 items available and pages of 20, the counts run 20, 40, 45, so
                        // the entry is marked complete after the third page and skipped from then
                        // on.
                        if(newTotalOfDownloadedItems >= itemsAvailableCount)
                        {
                            finalCurrentHashesArrayList.get(hashPosition).put("DownloadingCompleted", true);
                        }
                        // Only after counting: the list then also holds the adapter's footer row.
                        updateContentList(isLoadingMore);
                    }
                });
            }else
            {
                // Same bookkeeping as the season branch, against the media-wide request.
                mContentRequest = requestContent(currentPageNumber, contentType, new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response)
                    {
                        mContentList = response;
                        mIsLoading = false;

                        final int currentItemsDownloaded = ((int) finalCurrentHashesArrayList.get(hashPosition).get("ItemsDownloadedCount"));

                        finalCurrentHashesArrayList.get(hashPosition).put("CurrentPageNumber",currentPageNumber+1);
                        // A failed request delivers a null list
                        int newTotalOfDownloadedItems = currentItemsDownloaded + (response != null ? response.size() : 0);
                        finalCurrentHashesArrayList.get(hashPosition).put("ItemsDownloadedCount", newTotalOfDownloadedItems);


                        if(newTotalOfDownloadedItems >= itemsAvailableCount)
                        {
                            finalCurrentHashesArrayList.get(hashPosition).put("DownloadingCompleted", true);
                        }
                        // Only after counting: the list then also holds the adapter's footer row.
                        updateContentList(isLoadingMore);
                    }
                });
            }
        }else
        {
            // This entry is for another season or already complete, so the next one is tried.
            if(nextHashPosition < finalCurrentHashesArrayList.size())
            {
                doRequestsByHashes(season,nextHashPosition,mPageNumber,isLoadingMore);
            }else
            {
                // No unfinished entry is left for this season, so the list is closed in append
                // mode, which removes the footer and adds the last row.
                mIsLastPage = true;
                updateContentList(true);
            }
        }

    }

    /**
     * Builds the spinner's season list from those seasons in mSeasonList that have an entry in the
     * current tab's list, in entry order and without duplicates, and sets the spinner's visibility
     * and enabled state to match. Returns null only when there is no tab.
     */
    private SeasonAdapter getSeasonsAdapter()
    {
        ArrayList<Season> seasonList= new ArrayList<>();
        List<HashMap<String, Object>> currentHashesArrayList = mEpisodesHashesArrayList;

        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to request content for this tab as our tab object is null!");
            return null;
        }

        if(mTab.getType().equals(ShowPageTabType.CLIPS))
            currentHashesArrayList = mClipsHashesArrayList;

        // Collect the seasons that have entries in the current tab's hashes.
        for(HashMap<String, Object> seasonSaved : currentHashesArrayList)
        {
            for(Season season : mSeasonList)
            {
                // Matches when both ids are the same reference, which includes both being null, or
                // when they are equal by value.
                if((season.getId() == seasonSaved.get("SeasonId")
                        || season.getId() != null && season.getId().equals(seasonSaved.get("SeasonId")))
                        && (!seasonList.contains(season)))
                {
                    seasonList.add(season);
                }
            }
        }
        // With two matched seasons the list becomes All plus those two; with none matched but
        // entries present it holds only All.
        int numberOfSeasons = seasonList.size();
        // "All seasons" is offered when more than one season has content, or when the content
        // belongs to no season; it is inserted and then put in place by the number comparator.
        if(numberOfSeasons > 1 || numberOfSeasons == 0 && !currentHashesArrayList.isEmpty())
        {
            // This check! Is used to determine whether we render an 'All seasons' option for this media or not
            Season season = new Season();
            season.setName(getResources().getString(R.string.showpage_all_seasons));
            season.setId(Season.ALL_SEASONS_ID);
            seasonList.add(0,season);
            Collections.sort(seasonList, new Season.Comparators.SortByNumber());
        }
        if(mSeasonSelector != null)
        {
            // The spinner is shown only when the media has seasons and the list is not empty; a
            // single entry is shown but disabled, since there is nothing to switch to.
            if (mMedia.containsSeasons() && seasonList.size() != 0)
            {
                mSeasonSelector.setEnabled(seasonList.size() == 1 ? false : true);
                mSeasonSelector.setVisibility(View.VISIBLE);
            }
            else
            {
                mSeasonSelector.setVisibility(View.GONE);
            }
        }

        return new SeasonAdapter(getActivity(), R.layout.season_spinner_item, seasonList);
    }


    /**
     * Sets up the season selector for this tab and requests the content of the selected season.
     */
    protected void loadContent()
    {
        // Returns early only when the view is gone and there is a tab to name in the log.
        if (getView() == null && mTab != null)
        {
            LogUtils.LOGE(TAG, "Failed to draw tab " + mTab.getName(true) + ": fragment view is destroyed!");
            return;
        }

        mSeasonsAdapter = getSeasonsAdapter();

        // With no seasons, the spinner gets no adapter or listener, and the initial load below is
        // skipped since its count check fails.
        if ((mSeasonsAdapter == null || mSeasonsAdapter.getCount() == 0) && (mTab != null))
        {
            LogUtils.LOGI(TAG, "No seasons were returned for tab " + mTab.getName(true));
        }
        else if(mSeasonSelector != null)
        {
            // Set the default condition where the adapter is assigned before
            // it is told to listen to item selections
            mSeasonSelector.setAdapter(mSeasonsAdapter);

            mSeasonSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private boolean consumeFirstLayout = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    //At the begining we receive the item selected event.
                    //To avoid a double selection and a double request we consume the first one.
                    if(consumeFirstLayout)
                    {
                        consumeFirstLayout = false;
                        return;
                    }

                    // Cancelling stops the previous season's response from being delivered into
                    // the new list.
                    if (mContentRequest != null)
                    {
                        mContentRequest.cancel();
                    }
                    mPageNumber = 1;
                    // if there is a season id, do a refresh
                    mSelectedSeason = mSeasonsAdapter.getItem(position);
                    mIsLastPage = false;
                    mIsLoading = true;
                    // Empties the previous page in place before the new season's first page
                    // arrives.
                    if (mContentList != null)
                    {
                        mContentList.clear();
                    }
                    // Every entry is reset so the walk restarts at page 1 for each one.
                    cleanHashes();
                    doRequestsByHashes(mSelectedSeason,0,mPageNumber,false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        // getSelectedItemPosition returns -1 when nothing is selected yet, which Math.max turns
        // into the first entry.
        if (mSeasonSelector != null && mSeasonsAdapter != null && mSeasonsAdapter.getCount() > 0) {
            mSelectedSeason = mSeasonsAdapter.getItem(Math.max(0, mSeasonSelector.getSelectedItemPosition()));
            if(mSelectedSeason != null)
            {
                mPageNumber = 1;
                doRequestsByHashes(mSelectedSeason,0,mPageNumber,false);
            }
        }

        sendIndexView(mContentRecycler);
    }

    /**
     * Resets the paging counters of every entry in the current tab's list, for all seasons;
     * ItemsAvailableCount, SeasonId and ContentType are left as they are.
     */
    private void cleanHashes()
    {
        List<HashMap<String, Object>> currentHashesArrayList = mEpisodesHashesArrayList;
        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to clean hashes for this tab as our tab object is null!");
            return;
        }

        if(mTab.getType().equals(ShowPageTabType.CLIPS))
            currentHashesArrayList = mClipsHashesArrayList;

        for(HashMap<String, Object> item : currentHashesArrayList)
        {
            item.put("CurrentPageNumber", 1);
            item.put("ItemsDownloadedCount",0);
            item.put("DownloadingCompleted",false);
        }
    }

    /**
     * Builds the adapter on first use, then either replaces its rows or appends a page. It is
     * synchronized on the fragment, so calls from the response and authentication paths never run
     * at once.
     */
    private synchronized void updateContentList(final boolean isLoadingMore)
    {
        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to update content for this tab as our tab object is null!");
            return;
        }

        if (mContentListAdapter == null)
        {
            final FragmentActivity activity = getActivity();

            // When the activity or views are gone the list is left as it is until the views are
            // rebuilt.
            if (activity == null || mSeasonSelector == null || mContentRecycler == null)
            {
                LogUtils.LOGE(TAG, "Failed to update content list: views have been destroyed!");
                return;
            }

            mContentListAdapter = new ShowPageContentListAdapter(mContentList, activity, mTab.getName(true), getDisplayItemClickListener());

            // The spacer size depends on whether the season spinner ended up visible.
            mContentListAdapter.setInitialDivider(getInitialSpacerSizePx(
                            activity,
                            (mSeasonSelector != null && mSeasonSelector.getVisibility() == View.VISIBLE))
            );

            mContentRecycler.setAdapter(mContentListAdapter);
        }

        // A fresh load replaces all rows, reveals the content, adds the loading footer and
        // notifies the subclass.
        if(!isLoadingMore)
        {
            mContentListAdapter.setContentList(mContentList);
            mProgressSpinner.setVisibility(View.GONE);
            mContainerLayout.setVisibility(View.VISIBLE);
            mContentListAdapter.addLoadingFooter();
            onSeasonChanged();
        }
        else
        {
            mContentListAdapter.removeLoadingFooter();
            // A non-empty page that is not the last is appended with a new footer; otherwise the
            // list is closed with its last row.
            if(mContentList != null && mContentList.size() > 0 && !mIsLastPage)
            {
                mContentListAdapter.addMoreItems(mContentList);
                mContentListAdapter.addLoadingFooter();
            }else
            {
                // Only display the Plus button if the brand settings call for Plus on this particular media object
                PlusItem plusItem = null;
                // The Plus row is built only when the brand enables Plus and this media offers it;
                // otherwise addLastItem receives null.
                if (Constants.brand.getPlusEnabled() && mIsPlusItemAvailable) {
                    plusItem = new PlusItem(getActivity());
                    plusItem.setMedia(mMedia);
                    plusItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent plusIntent = PlusIntentGenerator.getMediaDeepLink(getActivity(), mMedia.getId());
                            startActivity(plusIntent);
                        }
                    });
                }

                mContentListAdapter.addLastItem(plusItem);
            }
            // With two or fewer adapter items the empty-content text replaces the list; with three
            // or more the list is shown. This is only decided in append mode.
            if(mContentListAdapter.getItemCount() > 2)
            {
                mEmptyContentTextView.setVisibility(View.GONE);
                mContentRecycler.setVisibility(View.VISIBLE);
            }
            else
            {
                mEmptyContentTextView.setVisibility(View.VISIBLE);
                mContentRecycler.setVisibility(View.GONE);
            }
        }
    }

    protected void revertSelectedState()
    {
        if (mContentListAdapter != null)
        {
            mContentListAdapter.revertSelectedState();
        }
    }

    /**
     * A null view or a missing ad container ends up in the catch and is only logged, so ad
     * failures never stop the tab from loading.
     */
    protected void loadAds(View view)
    {
        try
        {
            loadPresentedByAd(LayoutInflater.from(view.getContext()), (ViewGroup) view.findViewById(R.id.presented_by_ad_container));
        }
        catch (Exception e)
        {
            LogUtils.LOGE(TAG, "Could not load presented by ad: " + e.getMessage());
        }
    }

    /**
     * Returns null when the activity is gone or does not hold a listener; the adapter is built
     * with that value.
     */
    @Override
    public DisplayItemClickListener getDisplayItemClickListener()
    {
        DisplayItemClickListener listener = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof StaticDisplayItemClickListenerHolder) {
            listener = ((StaticDisplayItemClickListenerHolder) activity).getDisplayItemClickListener();
        }
        return listener;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // AuthenticationListener interface methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAuthenticationUpdated(AuthenticationAction action)
    {
        // Both branches post their work with runOnUiThread because they touch views; without an
        // adapter yet, the list is built in non-append mode.
        Activity activity = getActivity();
        if (activity != null)
        {
            if (mContentListAdapter != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mContentListAdapter.notifyDataSetChanged();
                    }
                });
            }
            else
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateContentList(false);
                    }
                });
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // FragmentSelectedListener interface methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFragmentSelected()
    {
        // Only the first selection loads anything: a list that already came back is drawn,
        // otherwise the seasons and first page are loaded; ads load at the same point.
        if (!hasFragmentBeenSeen())
        {
            if(mContentList != null)
            {
                updateContentList(false);
            }
            else
            {
                loadContent();
            }
            loadAds(getView());
        }

        super.onFragmentSelected();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Helper Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    protected void sendIndexView(View view)
    {
        // The view argument is not used; this only turns on indexing.
        enableIndexing();
    }

    /**
     * Chooses the media-wide request by tab type: collections use the collection requestor with an
     * empty content type, while clips and episodes use their preset filters with no cap. An
     * unknown type, or no tab, returns null after logging.
     */
    protected Request requestContent(int pageNumber, String contentType, Response.Listener<List<Content>> listener) {
        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to request content for this tab as our tab object is null!");
            return null;
        }

        Request request = null;

        switch (mTab.getType()) {
            case COLLECTION: {
                request = new ShowContentCollectionRequestor(mTab).requestAllContent(mMedia, pageNumber, "", listener);
                break;
            }
            case CLIPS: {
                request = new ShowContentEpisodesRequestor(ShowContentEpisodesRequestor.CLIPS_TAB_FILTER, Integer.MAX_VALUE).requestAllContent(mMedia, pageNumber, contentType, listener);
                break;
            }
            case EPISODES: {
                request = new ShowContentEpisodesRequestor(ShowContentEpisodesRequestor.EPISODES_TAB_FILTER, Integer.MAX_VALUE).requestAllContent(mMedia, pageNumber, contentType, listener);
                break;
            }
            default: {
                LogUtils.LOGE(TAG, "Invalid TabType associated with this fragment: " + mTab.getType());
                break;
            }
        }

        return request;
    }

    /**
     * Season-scoped variant of requestContent; the collection tab ignores the season and still
     * asks for all of the media's content.
     */
    protected Request requestContentBySeason(Season season ,int pageNumber, String contentType, Response.Listener<List<Content>> listener) {
        if (mTab == null)
        {
            LogUtils.LOGE(TAG, "Failed to request content for this tab as our tab object is null!");
            return null;
        }

        Request request = null;

        switch (mTab.getType()) {
            case COLLECTION: {
                request = new ShowContentCollectionRequestor(mTab).requestAllContent(mMedia, pageNumber, "", listener);
                break;
            }
            case CLIPS: {
                request = new ShowContentEpisodesRequestor(ShowContentEpisodesRequestor.CLIPS_TAB_FILTER, Integer.MAX_VALUE).requestContentBySeason(mMedia, season ,pageNumber, contentType, listener);
                break;
            }
            case EPISODES: {
                request = new ShowContentEpisodesRequestor(ShowContentEpisodesRequestor.EPISODES_TAB_FILTER, Integer.MAX_VALUE).requestContentBySeason(mMedia, season ,pageNumber, contentType, listener);
                break;
            }
            default: {
                LogUtils.LOGE(TAG, "Invalid TabType associated with this fragment: " + mTab.getType());
                break;
            }
        }

        return request;
    }
}
