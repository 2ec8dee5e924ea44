/*
 * Shows a list of genres for the host network carried in the fragment's arguments. The host calls
 * onFragmentSelected and onFragmentDeselected, and together with the lifecycle these share three
 * flags that decide when genres are requested and when a page view is sent. Genres are appended to
 * a list that outlives view recreation and that the adapter reads, so notifying the adapter is
 * enough to redraw it. Tapping a genre opens that genre's movie screen with only the last word of
 * the genre name.
 */
package ca.zenvazo.mobile.tvecore.fragments.homepage;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import ca.zenvazo.mobile.tvecore.adapters.HomeAllMoviesAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.fragments.IndexableFragment;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsManager;
import ca.zenvazo.mobile.tvecore.managers.analytics.AnalyticsParametersModel;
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
 * Home tab listing movie genres. Genres are loaded on the first selection, and again on the next
 * selection if the tab was left before they loaded; a page view is sent once per selection.
 */
public class HomeAllMoviesFragment extends IndexableFragment
        implements HomeAllMoviesAdapter.GenreClickListener, FragmentSelectedListener {

    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * The adapter is built over this same list object, so addAll followed by notifyDataSetChanged
     * refreshes the list on screen.
     */
    private ArrayList<IdName> mGenres;
    private HomeAllMoviesAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Cleared on success and on deselection but not on error, so a failed request is still
     * non-null at the next deselection, which clears mHasBeenSeen and so retries on the next
     * selection.
     */
    private Request<List<IdName>> mGenresRequest;
    /**
     * Reset on every deselection so that each selection sends exactly one page view.
     */
    private boolean mHasSentPageView = false;
    private boolean mCurrentlySelected = false;
    private boolean mHasBeenSeen = false;

    protected Network mHostNetwork;

    public static HomeAllMoviesFragment newInstance(Network hostNetwork) {

        HomeAllMoviesFragment fragment = new HomeAllMoviesFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the network is restored when the system recreates the
        // fragment.
        args.putSerializable("HomeAllMoviesFragment.mHostNetwork", hostNetwork);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillArguments();
    }

    protected void fillArguments() {
        Bundle args = getArguments();
        // A fragment created without newInstance has no such key and fails here in onCreate.
        if (args == null || !args.containsKey("HomeAllMoviesFragment.mHostNetwork")) {
            throw new RuntimeException("Missing parameters within HomeAllMoviesFragment");
        }

        mHostNetwork = (Network) args.get("HomeAllMoviesFragment.mHostNetwork");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_movies, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.genres_progress_bar);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.genres_recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reuses genres loaded before the view was destroyed; the spinner is hidden when the list
        // is already filled.
        if (mGenres == null) {
            mGenres = new ArrayList<>();
        }
        mAdapter = new HomeAllMoviesAdapter(getActivity(), mGenres);
        mAdapter.setGenreClickListener(this);
        listView.setAdapter(mAdapter);
        if (!mGenres.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the page view for a selection that came while sendPageView could not run because
        // there was no activity.
        if(!mHasSentPageView && mCurrentlySelected) {
            sendPageView();
        }
    }

    @Override
    public void onFragmentSelected() {
        // Called before mHasBeenSeen is set to true, so the first selection always requests
        // genres.
        fetchGenres();
        LogUtils.LOGD(TAG, "Fragment Selected: All Movies");
        mHasBeenSeen = true;
        mCurrentlySelected = true;
        if(!isDetached() && getActivity()!=null) {
            if(!mHasSentPageView) {
                sendPageView();
            }
        }
        else {
            LogUtils.LOGD(TAG, "Fragment appears detached!");
        }
    }

    private void fetchGenres() {
        // After the list has loaded it is kept and no refetch happens; the flag is reset when a
        // pending request is cancelled and in onDestroy.
        if (!mHasBeenSeen) {
            mGenresRequest = NetworkRequestBuilder.getGenresRequest(
                    new Response.Listener<List<IdName>>() {
                        @Override
                        public void onResponse(List<IdName> genres) {
                            mGenresRequest = null;
                            // Assumes the view was created before the response arrived.
                            mProgressBar.setVisibility(View.GONE);
                            // Results are appended; a cancelled request never delivers and none is
                            // sent after a success, so genres are not added twice.
                            mGenres.addAll(genres);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
            NetworkRequestManager.addRequests(mGenresRequest);
        }
    }

    @Override
    public void onFragmentDeselected() {
        LogUtils.LOGD(TAG, "Fragment Deselected: All Movies");
        mCurrentlySelected = false;
        mHasSentPageView = false;

        if (mGenresRequest != null) {
            // A pending request is cancelled when the user leaves the tab. mHasBeenSeen is
            // cleared, so the list is requested again on the next selection.
            mGenresRequest.cancel();
            mHasBeenSeen = false;
        }
        mGenresRequest = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared here so that a new selection of this instance requests genres again.
        mHasBeenSeen = false;
    }

    @Override
    public void onGenreClick(View view, int position) {
        // Positions from the adapter index straight into mGenres, the list the adapter shows.
        IdName genre = mGenres.get(position);
        // Get formatted genre name
        String formattedGenreName = genre.getName().substring(
                genre.getName().lastIndexOf(" ") + 1);
        startActivity(IntentGenerator.getGenreMoviesActivity(getActivity(),
                genre.getId(), formattedGenreName));
    }

    /**
     * The flag is set only when an application was found, so a call made without an activity
     * leaves the page view to be sent later from onResume.
     */
    protected synchronized void sendPageView() {
        Application app = getActivity() != null ? getActivity().getApplication() : null;
        if (app != null) {
            AnalyticsParametersModel analyticsModel = new AnalyticsParametersModel(getActivity());

            analyticsModel.setPageName(getLocalPageName());
            analyticsModel.setSiteSection("home");
            analyticsModel.setSubSections("all movies");
            analyticsModel.setVideoPlaybackHardware(
                    HelperMethods.getVideoPlaybackHardware(app));
            analyticsModel.setAssociatedNetwork(mHostNetwork);
            AnalyticsManager.getInstance(app).PageView(analyticsModel);
            mHasSentPageView = true;
        }
    }

    protected String getLocalPageName() {
        // The brand's analytics app name followed by ":home:all movies".
        return Constants.brand.getAnalyticsAppName() + ":home:all movies";
    }
}
