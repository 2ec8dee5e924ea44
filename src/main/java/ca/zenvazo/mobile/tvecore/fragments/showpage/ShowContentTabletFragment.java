/*
 * Tablet layout for a show page. By default a poster pane sits beside the episode list. A
 * "GET_CONTENT_DETAILS" intent sent through the wrapped click listener animates the poster out and
 * slides the episodes left by half the screen width. It then swaps the detached details container
 * into the poster's place and loads a ContentDetailFragment into it. The revert icon runs the
 * reverse animation. mAnimating and inDefaultPosition are shared by both transitions, so only one
 * runs at a time and each request is checked against the current pane. The class also pages the
 * episode list as it scrolls and manages a medium-rectangle ad view across pause, resume and view
 * destruction.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.adapters.ShowPageContentListAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.net.URI;

/**
 * Page layout for showing episodes of a show on a single page.
 * This page was designed for tablets.
 */
public class ShowContentTabletFragment extends ShowContentFragment {

    /**
     * Duration in milliseconds for both transitions and for the fade-ins started after them.
     */
    private long mAnimationTime = 350;
    /**
     * True from the start of a transition until its episodes animation ends. setViewportPosition
     * drops any request that arrives while this is set.
     */
    private boolean mAnimating = false;
    /**
     * True when the poster pane is shown and false when the details pane is. Each transition flips
     * it as it starts, not when it finishes.
     */
    private boolean inDefaultPosition = true;
    private ViewGroup mPrimaryContainer;
    private View mPosterView;
    private View mEpisodesView;
    private View mDetailsContainerView;
    private View mDetailsView;
    private PublisherAdView mAdView;
    /**
     * A counter shared by every instance. getUID reads and advances it under the class lock.
     */
    private static int pUIDs = 0;
    private View mRevertIconView;
    private ShowPageContentListAdapter mAdapter;

    private synchronized static int getUID()
    {
        // IDs count down from the largest int. The first call returns 2147483647, the next
        // 2147483646, so no two calls in a process get the same value.
        return Integer.MAX_VALUE - pUIDs++;
    }


    private RecyclerView mContentListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            LogUtils.LOGE(TAG, "Fragment has failed to inflate a layout for this device form.");
            return rootView;
        }

        // Each of these views is kept because the transitions move, animate, detach or re-attach
        // them.
        mPrimaryContainer = (ViewGroup) rootView.findViewById(R.id.primary_container);
        mPosterView = rootView.findViewById(R.id.poster_container);
        mEpisodesView = rootView.findViewById(R.id.episodes_container);
        mDetailsContainerView = rootView.findViewById(R.id.details_container_layout);
        mDetailsView = rootView.findViewById(R.id.details_container);
        mRevertIconView = rootView.findViewById(R.id.ic_revert);
        mContentListView = (RecyclerView) rootView.findViewById(R.id.episodes_listview);


        if (mContentListView != null) {
            mContentListView.addOnScrollListener(new PaginationScrollListener());
        }

        // A new view always starts in the default position with no animation running.
        inDefaultPosition = true;
        mAnimating = false;

        // If any of these views is missing, the method returns before the details id, the revert
        // icon and the detached container are set up.
        if (mPrimaryContainer == null ||
                mPosterView == null ||
                mEpisodesView == null ||
                mDetailsContainerView == null ||
                mDetailsView == null ||
                mRevertIconView == null ) {
            LogUtils.LOGE(TAG, "Fragment has inflated the wrong layout for this device form.");
            return rootView;
        }

        // Gives the details container a unique id. viewContentDetails later uses this id as the
        // target of its fragment replace.
        mDetailsView.setId(getUID());
        // The icon stays hidden in the default pane. transitionToContentDetails shows it and
        // transitionToDefault hides it again.
        mRevertIconView.setVisibility(View.GONE);
        mRevertIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // restore the default viewport, then revert the selected state
                setViewportPosition( true , new Command()
                {
                    @Override
                    public void execute()
                    {
                        ShowContentTabletFragment.this.revertSelectedState();
                    }
                } );
            }
        });

        // The details container starts detached and is re-added only at the end of
        // transitionToContentDetails. The field keeps the reference while it is detached.
        mPrimaryContainer.removeView(mDetailsContainerView);

        return rootView;

    }

    @Override
    protected TextView getEmptyContentTextView(ViewGroup rootView) {
        return (TextView) rootView.findViewById(R.id.empty_content_textView);
    }

    @Override
    protected View getPrimaryContainerLayout(ViewGroup rootView) {
        return rootView.findViewById(R.id.primary_container);
    }

    @Override
    protected RecyclerView getContentRecycler(ViewGroup rootView) {
        return (RecyclerView) rootView.findViewById(R.id.episodes_listview);
    }

    @Override
    protected Spinner getSeasonSpinner(ViewGroup rootView) {
        return (Spinner) rootView.findViewById(R.id.season_spinner);
    }

    @Override
    protected ColorableProgressBar getProgressView(ViewGroup rootView) {
        return (ColorableProgressBar) rootView.findViewById(R.id.progress_spinner);
    }

    @Override
    protected ImageView getShowPosterView(ViewGroup rootView) {
        return (ImageView) rootView.findViewById(R.id.show_poster);
    }

    @Override
    protected int getInitialSpacerSizePx(Context context, boolean hasSeasonSpinner) {
        // The tablet layout uses a fixed 1 px spacer, whether or not the season spinner is shown.
        return 1;
    }

    @Override
    protected void onSeasonChanged() {
        // nothing to do here
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // mAdView is non-null only after loadAds has built it, so before that pausing and resuming
        // do nothing.
        if ( mAdView != null )
        {
            mAdView.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if ( mAdView != null )
        {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mPrimaryContainer = null;
        mPosterView = null;
        mEpisodesView = null;
        mDetailsContainerView = null;
        mDetailsView = null;
        mRevertIconView = null;

        mAdapter = null;

        // The ad view is destroyed before its reference is dropped, because a later onDestroyView
        // would no longer find it.
        if ( mAdView != null )
        {
            mAdView.destroy();
        }

        mAdView = null;
    }

    /**
     * Moves to the details pane, then replaces whatever the details container holds with a
     * ContentDetailFragment for pContentId. If the details pane is already shown, the replace
     * happens at once. If an animation is running or the view is gone, the request is dropped.
     */
    private synchronized void viewContentDetails(final Long pContentId) {
        setViewportPosition(false, new Command() {
            @Override
            public void execute() {
                // This runs from an animation callback, so the transaction is built only once the
                // episodes slide has finished.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.replace(mDetailsView.getId(),
                        ContentDetailFragment.newInstance( pContentId, mPageName, false ));
                transaction.setCustomAnimations(R.anim.fragment_fade_in,
                        R.anim.fragment_fade_out, R.anim.fragment_fade_in, R.anim.fragment_fade_out);


                transaction.commit();
            }
        });
    }

    private class PaginationScrollListener extends RecyclerView.OnScrollListener {


        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
        }

        /**
         * Uses the same load-more test as the phone layout. For example, 6 children from position
         * 14 of 20 items gives 20 >= 20, so loadMoreItems is called unless a load is already
         * running or the last page is reached.
         */
        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
            // pagination
            int visibleItemCount = mContentListView.getLayoutManager().getChildCount();
            int totalItemCount = mContentListView.getLayoutManager().getItemCount();
            int firstVisibleItem = ( (LinearLayoutManager)mContentListView.getLayoutManager() ).findFirstVisibleItemPosition();

            if ( !ShowContentTabletFragment.this.mIsLoading && !ShowContentTabletFragment.this.mIsLastPage  &&
                    ( visibleItemCount + firstVisibleItem ) >= totalItemCount && firstVisibleItem >= 0 )
            {
                loadMoreItems();
            }
        }
    }

    /**
     * pRunAfterAnimation runs after a transition when one is needed, or at once when the view is
     * already in the requested pane. A request dropped by the guard never runs it.
     */
    private synchronized void setViewportPosition( boolean pHideDetails, Command pRunAfterAnimation )
    {
        // ignore the request while the view is unavailable or an animation is running
        if ( getActivity() == null || getView() == null || mAnimating ) {
            return;
        }
        if ( inDefaultPosition ) {
            // details are not in view.
            if ( !pHideDetails ) {
                // request to view content details
                transitionToContentDetails( pRunAfterAnimation );
            } else {
                // only call run if the task isn't null
                if ( pRunAfterAnimation != null ) {
                    pRunAfterAnimation.execute();
                }
            }
        } else {
            // details are present
            if ( pHideDetails ) {
                // revert to default coordinates
                transitionToDefault( pRunAfterAnimation );
            } else {
                // only call run if the task isn't null
                if ( pRunAfterAnimation != null ) {
                    pRunAfterAnimation.execute();
                }
            }
        }
    }


    private void transitionToContentDetails( final Command pRunAfterAnimation )
    {
        // Set before anything starts, so a second request made during this transition is dropped
        // by setViewportPosition.
        mAnimating = true;

        // With true, the set's interpolator applies to its children, and setDuration on the set
        // sets the duration of each child.
        AnimationSet posterAnimSet = new AnimationSet( true );
        posterAnimSet.setInterpolator( new AccelerateInterpolator() );
        posterAnimSet.setDuration( mAnimationTime );
        posterAnimSet.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd( Animation animation )
            {
                // hide the poster.
                mPosterView.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {}

            @Override
            public void onAnimationStart( Animation animation )
            {}
        } );


        Animation posterFadeAnim = new AlphaAnimation( 1.0f, 0.0f );
        posterAnimSet.addAnimation( posterFadeAnim );

        // Shrinks the poster to 75% around its centre while it fades from fully opaque to
        // transparent.
        Animation posterScaleAnim = new ScaleAnimation( 1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );

        posterAnimSet.addAnimation( posterScaleAnim );

        // Slides the episodes left by half the screen width, for example -640 px on a 1280 px wide
        // screen. No fill-after is set, so the translation does not last past the end. The layout
        // swap posted on end changes the real positions.
        Animation episodesAnim = new TranslateAnimation( 0, -HelperMethods.getScreenWidth( getActivity() )/2, 0, 0 );
        episodesAnim.setInterpolator( new AccelerateInterpolator() );
        episodesAnim.setDuration( mAnimationTime );
        episodesAnim.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd( Animation animation )
            {
                // The add and remove are posted to run in a later message rather than inside the
                // animation callback. The details container is then faded in from the invisible
                // state set at start.
                mPrimaryContainer.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPrimaryContainer.addView( mDetailsContainerView );
                        mPrimaryContainer.removeView( mPosterView );
                        fadeInView( mDetailsContainerView, mAnimationTime, null );
                    }
                } );

                // The command runs in this callback, before the posted swap has happened.
                if ( pRunAfterAnimation != null )
                {
                    pRunAfterAnimation.execute();
                }

                // Cleared before the fade-in has finished, so a new request may start while the
                // details container is still fading in.
                mAnimating = false;

            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {}

            @Override
            public void onAnimationStart( Animation animation )
            {
                // Hidden from the start so it is not seen until fadeInView runs after it is
                // re-added.
                mDetailsContainerView.setVisibility( View.INVISIBLE );
            }
        } );

        mPosterView.startAnimation( posterAnimSet );
        mEpisodesView.startAnimation( episodesAnim );
        mRevertIconView.setVisibility( View.VISIBLE );

        // Flipped as soon as the animations start, so the next setViewportPosition call treats the
        // view as being in the details pane.
        inDefaultPosition = false;
    }

    private void transitionToDefault( final Command pRunAfterAnimation )
    {
        mAnimating = true;

        // mark all selected items as unselected
        if ( mAdapter != null )
        {
            // Clears the adapter's selection at the start of the reverse transition. Nothing is
            // cleared when mAdapter is null.
            mAdapter.revertSelectedState();
        }

        AnimationSet detailsContainerAnimSet = new AnimationSet( true );
        detailsContainerAnimSet.setInterpolator( new AccelerateInterpolator() );
        detailsContainerAnimSet.setDuration( mAnimationTime );
        detailsContainerAnimSet.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd( Animation animation )
            {
                mDetailsContainerView.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {}

            @Override
            public void onAnimationStart( Animation animation )
            {}
        } );

        Animation posterFadeAnim = new AlphaAnimation( 1.0f, 0.0f );
        detailsContainerAnimSet.addAnimation( posterFadeAnim );

        Animation posterScaleAnim = new ScaleAnimation( 1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );

        detailsContainerAnimSet.addAnimation( posterScaleAnim );

        // This mirrors the forward slide. It moves the episodes right by half the screen width,
        // and setFillBefore applies the start value before the animation begins.
        Animation episodesAnim = new TranslateAnimation( 0, HelperMethods.getScreenWidth( getActivity() )/2, 0, 0 );
        episodesAnim.setFillBefore( true );
        episodesAnim.setInterpolator( new AccelerateInterpolator() );
        episodesAnim.setDuration( mAnimationTime );
        episodesAnim.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd( Animation animation )
            {
                mPrimaryContainer.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPrimaryContainer.removeView( mDetailsContainerView );
                        // The poster is re-inserted at index 0, ahead of the container's other
                        // children, rather than appended.
                        mPrimaryContainer.addView( mPosterView, 0 );
                        fadeInView( mPosterView, mAnimationTime, null );
                    }
                } );

                if ( pRunAfterAnimation != null )
                {
                    pRunAfterAnimation.execute();
                }

                // Cleared before the poster fade-in started in the posted runnable has finished.
                mAnimating = false;

            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {}

            @Override
            public void onAnimationStart( Animation animation )
            {
                // The poster is detached at this point. Marking it invisible keeps it hidden when
                // it is re-added, until fadeInView runs.
                mPosterView.setVisibility( View.INVISIBLE );
            }
        } );

        mDetailsContainerView.startAnimation( detailsContainerAnimSet );
        mEpisodesView.startAnimation( episodesAnim );
        mRevertIconView.setVisibility( View.GONE );

        // Flipped at the start of the animation, as in transitionToContentDetails.
        inDefaultPosition = true;
    }

    /**
     * Wraps the listener of an activity that implements StaticDisplayItemClickListenerHolder, and
     * returns null for any other activity or no activity. Every callback is forwarded unchanged
     * except one intent action, which this fragment handles itself.
     */
    @Override
    public DisplayItemClickListener getDisplayItemClickListener()
    {
        final DisplayItemClickListener parentClickListener;
        FragmentActivity activity = getActivity();

        // The instanceof test is already false for null, so the null check does not change the
        // result.
        if ( activity != null && activity instanceof StaticDisplayItemClickListenerHolder )
        {
            parentClickListener = ((StaticDisplayItemClickListenerHolder)activity).getDisplayItemClickListener();
        }

        else
        {
            return null;
        }

        return new DisplayItemClickListener() {

            @Override
            public void onMediaPosterClick(Long pMediaID)
            {
                parentClickListener.onMediaPosterClick( pMediaID );
            }

            @Override
            public void onWebTileClick(URI pUrl)
            {
                parentClickListener.onWebTileClick( pUrl );
            }

            @Override
            public void onPlayContentClick(Long pContentID, String pPlayContext)
            {
                parentClickListener.onPlayContentClick( pContentID, pPlayContext );
            }

            @Override
            public void onContentInfoClick(Content pContent)
            {
                parentClickListener.onContentInfoClick( pContent );
            }

            @Override
            public void handleActivityIntent( Intent pIntent )
            {
                // The constant is called first, so a null action goes to the parent listener. The
                // content id comes from the "CONTENT" extra and defaults to 0 when it is absent.
                if ( "GET_CONTENT_DETAILS".equals( pIntent.getAction() ) )
                {
                    viewContentDetails( pIntent.getLongExtra( "CONTENT", 0L ) );
                }
                else
                {
                    parentClickListener.handleActivityIntent( pIntent );
                }
            }

            @Override
            public void onFavoriteClick( Context context, Long contentId )
            {
                parentClickListener.onFavoriteClick( context, contentId );
            }
        };
    }
    
    @Override
    protected void loadAds( final View rootView )
    {
        super.loadAds( rootView );

        try
        {
            // The ad tag uses the media's DFP name, or "home" when there is no media or no name.
            String adTag = mMedia == null || mMedia.getDFPName() == null ?
                    "home" : mMedia.getDFPName();

            mAdView = AdManager.getPublisherAdView( rootView.getContext(), Constants.brand.getAdTag( adTag ), AdSize.MEDIUM_RECTANGLE,
                    new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad( int errorCode )
                        {
                            super.onAdFailedToLoad( errorCode );
                            try
                            {
                                // INVISIBLE keeps the ad container's space in the layout, unlike
                                // GONE. A failed lookup is logged instead of thrown.
                                rootView.findViewById( R.id.top_level_ad_container ).setVisibility( View.INVISIBLE );
                            }
                            catch ( Exception ex )
                            {
                                LogUtils.LOGE(TAG, "Failed to hide ad after failing to load: "+ex.getMessage() );
                            }
                        }
                    } );

            // The ad is loaded into the R.id.layout_ad container of the same root view.
            AdManager.loadAd( mAdView, (ViewGroup)rootView.findViewById( R.id.layout_ad ), null, false );

        }
        catch ( Exception ex )
        {
            // If anything above throws, the exception is logged. mAdView may stay null, and the
            // lifecycle methods then skip the ad view.
            LogUtils.LOGE(TAG, "Failed to load tablet-only ad: "+ex.getMessage() );
        }
    }
}
