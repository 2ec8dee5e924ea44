/*
 * Lists the movies of one collection in a grid and opens the detail page for a tapped movie.
 * onCreate reads COLLECTION_ID and GENRE_NAME from the intent and builds the grid with 5 columns
 * on tablets and 3 otherwise. It binds the adapter to the mMovies list and fetches the movies,
 * which are appended to that list. A missing id, an empty response or an error shows the
 * no-content message. Cast handling wraps the layout and toggles the mini controller; onDestroy
 * unregisters the cast listeners, disconnects and cancels the pending request.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;
import ca.zenvazo.mobile.tvecore.adapters.HomeGenreMoviesAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.List;

public class GenreMoviesActivity extends ToolbarActivity implements HomeGenreMoviesAdapter.MovieClickListener, StaticDisplayItemClickListenerHolder {

    /**
     * Starts empty so the title and getPageName's toLowerCase have a value when GENRE_NAME is
     * absent.
     */
    private String mGenreName = "";
    /**
     * Boxed so that a missing extra leaves it null, which skips the fetch.
     */
    private Long mCollectionId;
    /**
     * The same list instance the adapter displays; the fetch appends to it and onMovieClick
     * indexes into it.
     */
    private ArrayList<Content> mMovies;
    private HomeGenreMoviesAdapter mAdapter;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private Request<List<Content>> mMoviesRequest;
    private ProgressBar mProgressBar;
    private TextView mNoContentText;

    // Cast Objects
    private CastManager mCastManager;
    private CastListener mCastListener;
    private CastConnectionListener mCastConnectionListener;
    private View mMiniController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_genre_movies;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first and the cast menu appended; true is returned whatever the
        // base class reports.
        super.onCreateOptionsMenu(menu);
        setCastMenu(menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("COLLECTION_ID")) {
            // The default 0 is never used, because hasExtra was checked first.
            mCollectionId = getIntent().getLongExtra("COLLECTION_ID", 0);
        } else {
            LogUtils.LOGE("TAG", "Must set COLLECTION_ID in bundle!");
        }

        if (getIntent().hasExtra("GENRE_NAME")) {
            mGenreName = getIntent().getStringExtra("GENRE_NAME");
        }

        mProgressBar = (ProgressBar) findViewById(R.id.genres_movies_progress_bar);
        mNoContentText = (TextView) findViewById(R.id.no_content_message);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.genre_movies_recycler);

        int numberOfColumns;
        // A tablet gives a 5-column grid and any other device form gives 3.
        boolean isTablet = (HelperMethods.getDeviceForm(this) == DeviceForm.Tablet);
        if (isTablet) {
            numberOfColumns = 5;
        } else {
            numberOfColumns = 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));

        mMovies = new ArrayList<>();
        // The adapter must get mMovies itself, since later additions reach the screen only through
        // this shared list and notifyDataSetChanged.
        mAdapter = new HomeGenreMoviesAdapter(this, mMovies);
        mAdapter.setMovieClickListener(this);
        recyclerView.setAdapter(mAdapter);

        if (mCollectionId == null) {
            showNoContentMessage();
        } else {
            fetchGenreMovies();
        }
    }

    /**
     * Shows the no content message when data fetching fails or empty
     */
    private void showNoContentMessage() {
        mNoContentText.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void fetchGenreMovies() {

        // Shown while the request runs; showNoContentMessage or a non-empty response hides it
        // again.
        mProgressBar.setVisibility(View.VISIBLE);

        mMoviesRequest = NetworkRequestBuilder.getGenresMoviesRequest(mCollectionId,
                new Response.Listener<List<Content>>() {
                    @Override
                    public void onResponse(List<Content> response) {
                        // An empty list is treated like a failure. Otherwise the results are
                        // appended to the existing list and the adapter is told the whole data set
                        // changed.
                        if (!response.isEmpty()) {
                            mProgressBar.setVisibility(View.GONE);
                            mMovies.addAll(response);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showNoContentMessage();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoContentMessage();
                    }
                });
        NetworkRequestManager.addRequests(mMoviesRequest);
    }

    @Override
    protected void onDestroy() {
        if (mCastManager != null) {
            mCastManager.removeCastConnectionListener(mCastConnectionListener);
            mCastManager.removeCastListener(mCastListener);

            mCastManager.disconnect();
        }

        if (mMoviesRequest != null) {
            // Cancelling a Volley request stops its listeners from being called after the activity
            // is gone.
            mMoviesRequest.cancel();
        }

        mMoviesRequest = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the options menu to be rebuilt, so setCastMenu runs again with the current cast
        // manager.
        this.invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only when it was set. Saving it in outState does not
        // feed the restore path, because onCreate reads only the intent.
        if (mCollectionId != null) {
            // The id is stored under the same key as the intent extra.
            outState.putLong("COLLECTION_ID", mCollectionId);
        }

    }

    @Override
    protected String getToolbarTitle() {
        return mGenreName ;
    }

    @Override
    public String getPageName() {
        // With genre "Action" this gives the brand's analytics app name followed by ":all
        // movies:action".
        return Constants.brand.getAnalyticsAppName() + ":all movies:" + mGenreName.toLowerCase();
    }

    @Override
    public String getSection() {
        return "movies";
    }

    @Override
    public String getSubSection() {
        // This page reports no subsection.
        return "";
    }

    // **********************************************************************************************
    //      Cast
    // **********************************************************************************************

    /**
     * If this is overridden and using the <code>layoutResId</code> parameter, it MUST call
     * super.setContentView(view)
     */
    @Override
    public void setContentView(View view) {
        // Each call inflates the cast wrapper, places the given view inside its container, and
        // then configures cast.
        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        ((FrameLayout) findViewById(R.id.container)).addView(view);
        configureCast();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        ((FrameLayout) findViewById(R.id.container))
                .addView(this.getLayoutInflater().inflate(layoutResID, null));
        // Same wrapping, but with the layout resource inflated first and no parent.
        configureCast();
    }

    /**
     * Inflates the menu with the Cast button
     *
     * @param menu - the options menu
     */
    private void setCastMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);
        if (mCastManager != null) {
            // The route button is wired only when configureCast obtained a manager.
            mCastManager.setupMediaRouteButton(menu);
        }
    }

    /**
     * Creates listeners and manager for Chromecast
     */
    private void configureCast() {
        mMiniController = findViewById(R.id.fragment_mini_controller);
        mCastConnectionListener = new CustomConnectionListener();
        mCastListener = new SimpleCastListener();

        // May be null, so every later use is guarded. Listeners are registered before connect so
        // they can receive its events.
        mCastManager = CastManager.getInstance(this);
        if (mCastManager != null) {
            mCastManager.setCastVersion(getCastVersion(), getCastNamespace());
            mCastManager.addCastListener(mCastListener);
            mCastManager.addCastConnectionListener(mCastConnectionListener);
            mCastManager.connect();
        }
    }

    @Override
    public void onMovieClick(View view, int position) {
        // The position indexes mMovies, the list the adapter shows. The movie's id is passed with
        // null and true to the detail intent.
        startActivity(IntentGenerator.getContentDetailsActivity(this, mMovies.get(position).getId(), null, true));
    }

    /**
     * Simple listener class for Chromecast (cast) events
     */
    private class SimpleCastListener implements CastListener {
        /**
         * Hides the mini controller on idle and finish, and shows it while media loads, buffers,
         * plays or pauses.
         */
        @Override
        public void onPlayerIdle() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerLoading() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerBuffering() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerPlay() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerPause() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerFinish() {
            if (mMiniController != null) {
                mMiniController.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(String err) {
            // Shows the player's error text as a short toast on this activity.
            Toast.makeText(GenreMoviesActivity.this, err, Toast.LENGTH_SHORT).show();
        }
    }

    private class CustomConnectionListener implements CastConnectionListener {
        @Override
        public void onCastConnected(CastSession session) {
            if (mCastManager != null) {
                // Refreshes the manager once a session connects.
                mCastManager.refresh();
            }
        }

        @Override
        public void onCastDisconnected() {
            if (mMiniController != null) {
                // Hides the mini controller when the session ends.
                mMiniController.setVisibility(View.GONE);
            }
        }
    }

    private CastVersion getCastVersion() {
        // Passed with the namespace below to setCastVersion in configureCast.
        return CastVersion.V3;
    }

    private String getCastNamespace() {
        return "v2/space/web-prod.json";
    }

    @Override
    public DisplayItemClickListener getDisplayItemClickListener() {
        // Returns null; movie clicks are handled through onMovieClick instead.
        return null;
    }
}
