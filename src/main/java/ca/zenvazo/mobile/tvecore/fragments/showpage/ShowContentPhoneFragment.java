/*
 * Phone layout for a show page, built on the layout the superclass inflates. A scroll listener on
 * the episode list slides the hero image and the season spinner up with the list. The spinner
 * stops once it has moved up by the full hero height. The same listener asks the superclass for
 * the next page when the last item comes into view. Changing season posts a jump to the top of the
 * list and then a reset of the offset the listener has built up. onDestroyView removes the
 * listener and drops the view references.
 */
package ca.zenvazo.mobile.tvecore.fragments.showpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

/**
 * Page layout for showing episodes of a show on a single page.
 * This page was designed for phones, tablets have their own layout.
 */

public class ShowContentPhoneFragment extends ShowContentFragment
{
    private RecyclerView mContentListView;
    /**
     * Kept so onDestroyView can remove this same listener, and so onSeasonChanged can reset its
     * offset.
     */
    private StickiedScrollListener mScrollListener;
    private View mSpinnerContainer;
    private View mHeroImageContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The superclass may return null. In that case nothing is looked up, no listener is
        // attached, and the null is passed on to the caller.
        if (rootView == null)
        {
            LogUtils.LOGE(TAG, "Fragment has failed to inflate a layout for this device form.");
            return rootView;
        }

        mContentListView = (RecyclerView) rootView.findViewById(R.id.content_list);
        mSpinnerContainer = rootView.findViewById(R.id.season_spinner_container);
        mHeroImageContainer = rootView.findViewById(R.id.show_poster_container);

        if (mContentListView != null)
        {
            mContentListView.addOnScrollListener( mScrollListener = new StickiedScrollListener());
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(mContentListView != null)
        {
            mContentListView.removeOnScrollListener( mScrollListener );
        }

        mContentListView = null;
        mSpinnerContainer = null;
        mHeroImageContainer = null;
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
        return (RecyclerView) rootView.findViewById(R.id.content_list);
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
    protected int getInitialSpacerSizePx( Context context, boolean hasSeasonSpinner )
    {
        // The hero image is 16:9 across the full screen width. For example, a 1080 px wide screen
        // gives 1080 * 9 / 16 = 607 px after integer division. When the spinner is shown, its
        // dimen is added to that.
        int heroImageHeight   = HelperMethods.getScreenWidth( context ) * 9 / 16;
        // add the season spinner height when the spinner is shown
        return heroImageHeight + (hasSeasonSpinner ? getResources().getDimensionPixelOffset(R.dimen.show_spinner_height) : 0);
    }

    @Override
    protected void onSeasonChanged()
    {
        if ( mContentListView != null )
        {
            // Both runnables are posted to the same queue, so the reset always runs after the
            // scroll request. Each one checks its field again because onDestroyView may have
            // cleared it before the runnable runs.
            mContentListView.post( new Runnable()
            {
                @Override
                public void run() {
                    if( mContentListView != null )
                    {
                        mContentListView.scrollToPosition( 0 );
                    }
                }
            } );

            mContentListView.post( new Runnable()
            {
                @Override
                public void run() {
                    if( mScrollListener != null )
                    {
                        mScrollListener.resetCurrentScroll();
                    }
                }
            } );
        }
    }

    private class StickiedScrollListener extends RecyclerView.OnScrollListener
    {
        /**
         * Total list offset as the negative sum of dy. It is 0 at the top and grows more negative
         * as the list scrolls down. Both containers are translated by this value.
         */
        int mScrollY = 0;
        int mMaxSpinnerTranslation = 0;

        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy )
        {
            if ( mSpinnerContainer != null && mHeroImageContainer != null )
            {
                // The clamp is taken once, on the first scroll after the hero has a measured
                // height. Until then it is 0, so Math.max keeps the spinner at 0 for any upward
                // offset.
                if ( mMaxSpinnerTranslation == 0 && mHeroImageContainer.getMeasuredHeight() != 0 )
                {
                    mMaxSpinnerTranslation = -mHeroImageContainer.getMeasuredHeight();
                }

                mScrollY = mScrollY - dy;

                mHeroImageContainer.setTranslationY( mScrollY );
                // Example: hero height 600 and mScrollY -700. The hero moves to -700, but the
                // spinner stops at max(-600, -700) = -600.
                mSpinnerContainer.setTranslationY( Math.max( mMaxSpinnerTranslation, mScrollY ) );

                //pagination...
                int visibleItemCount = mContentListView.getLayoutManager().getChildCount();
                int totalItemCount = mContentListView.getLayoutManager().getItemCount();
                int firstVisibleItem = ( (LinearLayoutManager)mContentListView.getLayoutManager() ).findFirstVisibleItemPosition();

                // Example: 5 children shown from position 15 of 20 items gives 5 + 15 >= 20, so
                // the next page loads. The firstVisibleItem >= 0 check skips the -1 that
                // LinearLayoutManager returns when nothing is visible.
                if ( !ShowContentPhoneFragment.this.mIsLoading && !ShowContentPhoneFragment.this.mIsLastPage  &&
                        ( visibleItemCount + firstVisibleItem ) >= totalItemCount && firstVisibleItem >= 0 )
                {
                    loadMoreItems();
                }
            }
        }

        /**
         * Clears the offset so the next onScrolled measures from the top again. It also moves both
         * containers back to their unscrolled place.
         */
        public void resetCurrentScroll()
        {
            mScrollY = 0;
            if ( mSpinnerContainer != null && mHeroImageContainer != null )
            {
                mHeroImageContainer.setTranslationY(0);
                mSpinnerContainer.setTranslationY(0);
            }
        }

        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {}
    }
}
