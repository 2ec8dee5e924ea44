/*
 * Runs a two-kind paged search in which each page asks for medias and contents in parallel,
 * buffers both answers and adds them to the adapter together once the last one arrives. search()
 * cancels earlier requests and resets all paging state, and the scroll listener asks for the next
 * page when the last item shows and nothing is in flight. Each kind stops paging on its own after
 * a short page or a failure, and the message view speaks only when the list stays empty.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.adapters.SearchResultsAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.providers.SearchProvider;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches shows (medias) and videos (contents) for the query typed in the toolbar. Shows are
 * listed first; more pages load as the list is scrolled to its end. A show opens its show page, a
 * video its details. Each submitted query is saved as a recent search suggestion.
 */
public class SearchActivity extends ToolbarActivity {

    /**
     * Items per page of each search request, as set in the search URLs.
     */
    private static final int PAGE_SIZE = 15;

    private RecyclerView mResultsView;
    private TextView mMessage;
    private View mProgress;
    private SearchView mSearchView;
    private SearchResultsAdapter mAdapter;

    private Request<List<Media>> mMediaRequest;
    private Request<List<Content>> mContentRequest;
    private String mEncodedQuery;
    /**
     * 1-based page number sent with both requests; search() resets it to 1, and the scroll
     * listener increments it.
     */
    private int mPage;
    /**
     * These start false, so scrolling does nothing before the first search; a kind stays true
     * while its last page came back full.
     */
    private boolean mHasMoreMedias;
    private boolean mHasMoreContents;
    /**
     * Set by any failed request of the current query, and read only when the list ends up empty.
     */
    private boolean mHadError;
    /**
     * Requests still out for the current page; the page is shown when this drops to 0.
     */
    private int mPendingRequests;
    /**
     * Holds this page's results until both requests have answered.
     */
    private final List<Media> mPageMedias = new ArrayList<>();
    private final List<Content> mPageContents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMessage = (TextView) findViewById(R.id.message);
        mProgress = findViewById(R.id.progress);
        mResultsView = (RecyclerView) findViewById(R.id.search_results);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mResultsView.setLayoutManager(layoutManager);
        mResultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The pending check stops repeated scroll events from loading the same page twice;
                // a last visible position of getItemCount() - 1 means the last item is on screen.
                if (mPendingRequests == 0 && (mHasMoreMedias || mHasMoreContents)
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    mPage++;
                    // The footer marks the load and is removed in onRequestDone before the page's
                    // items are added.
                    mAdapter.addLoadingFooter();
                    mAdapter.notifyDataSetChanged();
                    loadPage();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSearchView = new SearchView(this);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView, so searches start only on
                // submit.
                return false;
            }
        });
        setCustomToolbarView(mSearchView);

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (query != null && query.trim().length() > 0) {
            // Passing true submits the query, which goes through onQueryTextSubmit to search().
            mSearchView.setQuery(query, true);
        } else {
            showKeyboard();
        }
    }

    private void search(String query) {
        query = query.trim();
        // Blank input after trimming is ignored, and the current results stay.
        if (query.length() == 0) {
            return;
        }
        LogUtils.LOGD(TAG, "Searching for: " + query);
        mSearchView.clearFocus();
        hideKeyboard();
        // Saved before any request, so the query is kept even if the search fails.
        SearchProvider.saveRecentQuery(this, query);

        // Done before the state is reset, so answers for the previous query cannot reach the new
        // adapter or change mPendingRequests.
        cancelRequests();
        // The request builder puts the text into the URL as it is.
        mEncodedQuery = HelperMethods.urlEncode(query);
        mPage = 1;
        mHadError = false;
        mAdapter = new SearchResultsAdapter(new ArrayList<Media>(), new ArrayList<Content>());
        mResultsView.setAdapter(mAdapter);
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Both kinds start as having pages, so page 1 always sends two requests.
        mHasMoreMedias = true;
        mHasMoreContents = true;
        loadPage();
    }

    /**
     * Requests page mPage of whichever result kinds still have pages left, and shows both together
     * once every request has answered.
     */
    private void loadPage() {
        // Cleared first because the buffers still hold the previous page's items.
        mPageMedias.clear();
        mPageContents.clear();
        // Counted before any request is sent, so no early answer can bring the count to 0 too
        // soon; it is never 0 here, since both callers make sure at least one kind has pages left.
        mPendingRequests = (mHasMoreMedias ? 1 : 0) + (mHasMoreContents ? 1 : 0);

        if (mHasMoreMedias) {
            mMediaRequest = NetworkRequestBuilder.getMediaSearchRequest(mEncodedQuery, mPage,
                    new Response.Listener<List<Media>>() {
                        @Override
                        public void onResponse(List<Media> response) {
                            mPageMedias.addAll(response);
                            // A full page means there may be more: 15 items keep media paging on,
                            // and 14 or fewer end it.
                            mHasMoreMedias = response.size() >= PAGE_SIZE;
                            onRequestDone();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.LOGE(TAG, "Media search failed: " + error.getMessage());
                            // A failure ends paging for medias only; contents keep loading, and
                            // the page still completes.
                            mHasMoreMedias = false;
                            mHadError = true;
                            onRequestDone();
                        }
                    });
            NetworkRequestManager.addRequests(mMediaRequest);
        }

        if (mHasMoreContents) {
            mContentRequest = NetworkRequestBuilder.getContentSearchRequest(mEncodedQuery, mPage,
                    new Response.Listener<List<Content>>() {
                        @Override
                        public void onResponse(List<Content> response) {
                            mPageContents.addAll(response);
                            mHasMoreContents = response.size() >= PAGE_SIZE;
                            onRequestDone();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.LOGE(TAG, "Content search failed: " + error.getMessage());
                            mHasMoreContents = false;
                            mHadError = true;
                            onRequestDone();
                        }
                    });
            NetworkRequestManager.addRequests(mContentRequest);
        }
    }

    private void onRequestDone() {
        // Only the page's last answer continues; with two requests, the first answer drops the
        // count to 1 and returns.
        if (--mPendingRequests > 0) {
            return;
        }

        // Page 1 has no footer, since only the scroll listener adds one.
        if (mPage > 1) {
            mAdapter.removeLoadingFooter();
        }
        mAdapter.addMoreMedias(mPageMedias);
        mAdapter.addMoreContents(mPageContents);

        mProgress.setVisibility(View.GONE);
        // On page 1, a failed media request with no contents shows connection_error, and two empty
        // answers show search_no_results.
        if (!mAdapter.haveResults()) {
            mMessage.setText(mHadError ? R.string.connection_error : R.string.search_no_results);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    private void cancelRequests() {
        // Checked because no request exists before the first search.
        if (mMediaRequest != null) {
            mMediaRequest.cancel();
        }
        if (mContentRequest != null) {
            mContentRequest.cancel();
        }
        mMediaRequest = null;
        mContentRequest = null;
    }

    @Override
    protected void onDestroy() {
        // Cancelled requests deliver no callbacks, so none reach the views after this.
        cancelRequests();
        super.onDestroy();
    }

    /**
     * No search item on the search screen itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Up returns to the screen the search was opened from.
     */
    @Override
    protected void navigateUp() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected String getToolbarTitle() {
        // No title, because the toolbar holds the search view instead.
        return null;
    }

    @Override
    public String getPageName() {
        // The brand's app name followed by ":search".
        return Constants.brand.getAnalyticsAppName() + ":search";
    }

    @Override
    public String getSection() {
        return "search";
    }

    @Override
    public String getSubSection() {
        return "";
    }
}
