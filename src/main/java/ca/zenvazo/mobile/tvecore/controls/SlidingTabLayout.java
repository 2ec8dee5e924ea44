/*
 * Keeps a scrolling tab strip in step with a ViewPager in both directions. setViewPager clears the
 * tabs, installs an InternalViewPagerListener on the pager and has the subclass populate the
 * strip. As the pager moves, that listener passes position and offset to SlidingTabStrip, which
 * draws the indicator. It also scrolls this view so the current tab sits a title offset from the
 * left, then forwards each event to the client's listener. TabClickListener works the other way,
 * turning a click on a tab into setCurrentItem. Subclasses read the custom tab layout and text ids
 * while building tabs.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Horizontally scrolling strip of tabs, one per page of a ViewPager, that follows the pager and
 * pages it when a tab is clicked. Subclasses build the tabs in populateTabStrip().
 */
public abstract class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Picks the indicator and divider colors per tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Margin in dp kept to the left of the current tab once the strip scrolls.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * mTitleOffset in pixels, computed once from the density.
     */
    private final int mTitleOffset;

    /**
     * Both are 0 until setCustomTabView is called; populateTabStrip in subclasses reads them.
     */
    protected int mTabViewLayoutId;
    protected int mTabViewTextViewId;

    protected ViewPager mViewPager;
    /**
     * Optional. The pager's single listener slot is taken by InternalViewPagerListener, so clients
     * hear page changes through this field instead.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    protected final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // The strip fills this view even when its tabs are narrower.
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // SlidingTabStrip draws nothing until a colorizer is set, because onDraw returns early on
        // null.
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * The listener is told of the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Layout to inflate for each tab, and the id of the TextView in it that takes the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Rebuilds the tabs from the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Takes the pager's only page change listener slot and replaces any listener set on
            // the pager directly.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            // A null pager leaves the strip empty and unfollowed.
            populateTabStrip();
        }
    }

    protected abstract void populateTabStrip();

    protected TextView createDefaultTabView(Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);

        final int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // When the view is attached, the strip scrolls to the pager's current page, so a pager
            // already on a later page shows its tab in view.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab, moved on by positionOffset pixels, sits a title offset from the left.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Out-of-range indexes are ignored, for example before the strip has been populated.
        if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest gets no offset and scrolls to its own left edge. Example: tab
            // 2 with its left at 300 px and density 2 gives an offset of 48, so the target is 252.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            final View selectedTitle = mTabStrip.getChildAt(position);
            // Example: a 200 px tab with an offset of 0.25 moves the strip 50 px further, so it
            // keeps pace with a drag.
            final int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell whether a drag or settle is under way.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the strip.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // With no scroll in progress, the indicator and the strip jump straight to the new
                // page.
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Pages the pager to the clicked tab.
     */
    protected class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab by identity; a click on a view that is not in the strip does
            // nothing.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // Needs mViewPager to be set; the pager's own callbacks then move the strip.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
