/*
 * Shows the detail page for one content item whose id comes from the launching intent. onCreate
 * reads the extras and looks the item up in ContentManager. onPostCreate then either fetches the
 * content, fetches its media, or goes straight to loadFragment, which swaps the progress view for
 * a ContentDetailFragment. Network failures show the error view instead. Analytics names are built
 * from the content and media names, and the page view flag is cleared in onPause. setContentView
 * wraps the layout in a cast container and registers cast listeners that show or hide the mini
 * controller; onDestroy unregisters them and disconnects.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ContentDetailFragment;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastSession;

public class ContentDetailActivity extends ToolbarActivity {

    // Boolean for defaulting the _STATIC_ pv for when it is attempted to be sent out before onResume
    private boolean mHasSentPageView = false;

    /**
     * Boxed so that a missing CONTENT extra leaves it null, which is distinct from an id of 0;
     * while null, nothing is looked up or fetched.
     */
    private Long mContentId;
    /**
     * Optional extra; when non-null it is appended to the analytics section after a colon.
     */
    private String mShowPageSection;
    /**
     * Chooses between the "all movies" and the "Shows" naming in getPageName and getSection.
     */
    private boolean mIsAllMovies;

    /**
     * Comes from the ContentManager lookup in onCreate or, failing that, from the network response
     * in loadContent; while null, the analytics names use the literal text "null".
     */
    private Content mContent;

    // Cast Objects
    private CastManager mCastManager;
    private CastListener mCastListener;
    private CastConnectionListener mCastConnectionListener;
    /**
     * Found inside the cast wrapper layout; the cast listeners toggle its visibility.
     */
    private View mMiniController;

    @Override
    public String getPageName() {
        // For all movies with a media name of "Big Show", this gives "all movies:BigShow";
        // otherwise it reuses getSection. Either way the result is prefixed with the brand's
        // analytics app name and a colon. replaceAll strips only spaces.
        String name;
        if (mIsAllMovies) {
            name = "all movies:" + ((mContent != null) ? mContent.getMediaFromContent().getName().replaceAll(" ", "") : "null");
        } else {
            name = getSection();
        }
        return Constants.brand.getAnalyticsAppName() + ":" + name;
    }

    @Override
    public String getSection() {
        if (mIsAllMovies) {
            return "movies";
        } else {
            // With media name "My Show" and section "extras" this returns "Shows:MyShow:extras";
            // with no section it returns "Shows:MyShow".
            return "Shows:" + ((mContent != null) ? mContent.getMediaFromContent().getName().replaceAll(" ", "") : "null") +
                    (mShowPageSection != null ? ":" + mShowPageSection : "");
        }

    }

    @Override
    public String getSubSection() {
        // Uses the content's own name, not its media's name as the section does.
        return (mContent != null) ? mContent.getName().replaceAll(" ", "") : "null";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("CONTENT")) {
            // The default 0 is never used, because hasExtra was checked first.
            mContentId = getIntent().getLongExtra("CONTENT", 0);
        } else {
            LogUtils.LOGE("TAG", "Must set CONTENT in bundle!");
        }

        if (getIntent().hasExtra("IS_ALL_MOVIES")) {
            // Left false when the extra is absent.
            mIsAllMovies = getIntent().getBooleanExtra("IS_ALL_MOVIES", false);
        } else {
            LogUtils.LOGE("TAG", "Must set IS_ALL_MOVIES in bundle!");
        }

        // With no id the error view is shown and nothing is looked up or fetched.
        if (mContentId == null) {
            loadingError();
        }

        mShowPageSection = getIntent().getStringExtra("SHOW_PAGE_SECTION");

        if (mContentId != null) {
            // A null result here makes onPostCreate fetch the content from the network.
            mContent = ContentManager.getInstance().getContent(mContentId);
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // First check if the content has already been loaded
        if (mContentId == null) {
            LogUtils.LOGE(TAG, "No content to load");
        } else if (mContent == null) {
            // Chooses the load path: fetch the content, then the media if it is not cached, then
            // show the fragment. Each step is skipped when its data is already held.
            loadContent();
        } else {

            // Make sure media is loaded too
            if (ContentManager.getInstance().getMedia(mContent.getMediaFromContent().getId()) == null) {
                loadMedia();
            } else {
                loadFragment();
            }
        }

        // getToolbarTitle reads ContentManager, so the title stays blank until the content is
        // cached; loadFragment resets it again.
        resetToolbarTitleArea();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that the next loadFragment after returning to this screen sends a page view
        // again.
        mHasSentPageView = false;
    }

    @Override
    protected void sendPageView() {
        super.sendPageView();
        // Records the send so loadFragment does not repeat it.
        mHasSentPageView = true;
    }

    /**
     * Loads the fragment!
     */
    private void loadFragment() {
        // Runs only once content and media are available, and sends the page view only if it has
        // not been sent since the last pause.
        resetToolbarTitleArea();
        if (!mHasSentPageView) {
            sendPageView();
        }
        // Shows the container and hides the progress spinner before the fragment is added.
        findViewById(R.id.content_details_container).setVisibility(View.VISIBLE);
        findViewById(R.id.cd_progress).setVisibility(View.GONE);
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_details_container, ContentDetailFragment.newInstance(mContentId, getPageName(), true));
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // such as when a response arrives while the activity is in the background. An
            // IllegalStateException is only logged, leaving the container empty.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "Failed fragment transaction: " + e.getMessage());
        }
    }

    private void loadMedia() {
        // Needs mContent to be non-null. The Media response body is not used here; both outcomes
        // are posted to the UI thread, because the view work in loadFragment and loadingError must
        // run there.
        NetworkRequestManager.addRequests(NetworkRequestBuilder.getMediaRequest(mContent.getMediaFromContent().getId(), mIsAllMovies,
                new Response.Listener<Media>() {
                    @Override
                    public void onResponse(Media response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFragment();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingError();
                            }
                        });
                    }
                }));
    }

    private void loadContent() {
        NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentRequest(mContentId, mIsAllMovies,
                new Response.Listener<Content>() {
                    @Override
                    public void onResponse(Content response) {
                        // Stored before the media check so that loadMedia, which reads mContent,
                        // can use it. loadMedia only enqueues a request, so it is called without
                        // switching threads.
                        mContent = response;
                        if (ContentManager.getInstance().getMedia(mContent.getMediaFromContent().getId()) == null) {
                            loadMedia();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFragment();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingError();
                            }
                        });
                    }
                }));
    }

    /**
     * Hides the spinner and shows the error text; the details container's visibility is left as it
     * was.
     */
    private void loadingError() {
        findViewById(R.id.cd_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean canSendPageViews() {
        // Reports false to the base class; in this activity the page view is sent from
        // loadFragment once the data is ready.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast menu is inflated before the base menu and the share menu after it; the base
        // class's return value is kept.
        setCastMenu(menu);
        boolean ret = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation closes this activity instead of going through the base handling.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getToolbarTitle() {
        // Reads the cache rather than the mContent field; the local variable shadows the field.
        // Episodic content is titled by its media's name and other content by its own name; an
        // empty string is returned while nothing is cached.
        if (mContentId != null && ContentManager.getInstance().getContent(mContentId) != null) {
            Content mContent = ContentManager.getInstance().getContent(mContentId);
            if (mContent.isEpisodic()) {
                return mContent.getMediaFromContent().getName();
            } else {
                return mContent.getName();
            }
        }
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_content_detail;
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
        // then configures cast. This means cast setup runs whenever a content view is set.
        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        ((FrameLayout) findViewById(R.id.container)).addView(view);
        configureCast();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Same wrapping as above, but inflates the layout resource first, with no parent.
        super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

        ((FrameLayout) findViewById(R.id.container))
                .addView(this.getLayoutInflater().inflate(layoutResID, null));
        configureCast();
    }

    /**
     * Inflates the menu with the Cast button
     *
     * @param menu - the options menu
     */
    private void setCastMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);
        // The route button is wired only when configureCast obtained a manager.
        if (mCastManager != null) {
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

        // May be null, so every later use is guarded. connect is called only after both listeners
        // are registered, so they can receive its events.
        mCastManager = CastManager.getInstance(this);
        if (mCastManager != null) {
            mCastManager.setCastVersion(getCastVersion(), getCastNamespace());
            mCastManager.addCastListener(mCastListener);
            mCastManager.addCastConnectionListener(mCastConnectionListener);
            mCastManager.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's listeners from the manager before disconnecting.
        if (mCastManager != null) {
            mCastManager.removeCastConnectionListener(mCastConnectionListener);
            mCastManager.removeCastListener(mCastListener);

            mCastManager.disconnect();
        }

        super.onDestroy();
    }

    /**
     * Simple listener class for Chromecast (cast) events
     */
    private class SimpleCastListener implements CastListener {
        /**
         * The mini controller is shown while media loads, buffers, plays or pauses, and hidden on
         * idle, finish or disconnect. Player errors are shown as a short toast.
         */
        @Override
        public void onPlayerIdle() {
            if(mMiniController != null){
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
            Toast.makeText(ContentDetailActivity.this, err, Toast.LENGTH_SHORT).show();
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
}
