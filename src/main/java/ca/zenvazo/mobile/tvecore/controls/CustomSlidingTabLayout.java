/*
 * Builds a sliding tab strip whose tabs come from the attached pager adapter's page titles. The
 * strip is painted with a stored background color and can end with a fixed-width spacer. The
 * constructor installs one permanent page-change listener on the superclass. That listener
 * forwards every pager event to whatever listener was last passed to the overridden
 * setOnPageChangeListener. Callers must attach the pager through the overload that takes a color,
 * because the one-argument version throws.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

public class CustomSlidingTabLayout extends SlidingTabLayout {

    private static final String TAG = LogUtils.makeLogTag(CustomSlidingTabLayout.class);

    private int mEndSpacerWidth;
    private int mTabBackgroundColor;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public CustomSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        this.mEndSpacerWidth = 0;

        // White is only the default until setViewPager(ViewPager, int) replaces it.
        this.mTabBackgroundColor = context.getResources().getColor(R.color.white);

        setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Three listed brand names get the brand indicator color; any other brand name
                // gets white.
                switch (Constants.brand.getBrandName()) {
                    case "Bravo":
                    case "Space":
                    case "Comedy":
                        return context.getResources().getColor(R.color.default_brand_color);
                    default:
                        return context.getResources().getColor(R.color.white);
                }
            }

            @Override
            public int getDividerColor(int position) {
                return context.getResources().getColor(android.R.color.transparent);
            }
        });

        // Sets the layout inflated for each tab and the id of its title TextView, which
        // populateTabStrip reads.
        setCustomTabView(R.layout.custom_sliding_tab, com.google.firebase.R.id.title);

        // The superclass setter is called directly because this class overrides
        // setOnPageChangeListener to only store the target. The forwarder is installed once here,
        // and its null checks let pager events pass harmlessly when no target has been set.
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mViewPagerPageChangeListener != null) {
                    mViewPagerPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Throwing forces callers onto the overload below, so a strip background color is always
        // supplied.
        throw new RuntimeException("Use setViewPager(ViewPager, Network)");
    }

    public void setViewPager(ViewPager viewPager, int color) {
        // The color is stored before the super call so any tab strip built from then on paints
        // with it.
        this.mTabBackgroundColor = color;
        setBackgroundColor(color);
        super.setViewPager(viewPager);
    }

    public void setEndSpacerWidth(int width) {
        this.mEndSpacerWidth = width;
        // Rebuilds at once so the new width shows without re-attaching the pager.
        repopulateTabStrip();
    }

    private void repopulateTabStrip() {
        mTabStrip.removeAllViews();
        // Only populates when a pager is attached, because populateTabStrip dereferences
        // mViewPager.
        if (mViewPager != null) {
            populateTabStrip();
        }
    }

    @Override
    protected void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A single click listener instance is shared by every tab.
        final TabClickListener tabClickListener = new TabClickListener();

        // With no adapter the strip stays empty and its background is not repainted.
        if (adapter == null) {
            LogUtils.LOGE(TAG, "Attached view pager has no adapter");
            return;
        }

        // set the initial tab color of SlidingTabStrip
        mTabStrip.setBackgroundColor(mTabBackgroundColor);

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A layout id of 0 means no custom tab layout, so the default tab view is used.
            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // If the inflated layout lacks the title id but is itself a TextView, the tab view
            // doubles as the title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);
        }

        // For example, a width of 48 appends a Space at least 48 pixels wide after the last tab;
        // zero or negative adds nothing.
        if (mEndSpacerWidth > 0) {
            Space endSpacer = new Space(getContext());
            endSpacer.setMinimumWidth(mEndSpacerWidth);
            mTabStrip.addView(endSpacer);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mViewPagerPageChangeListener = listener;

        // The new listener immediately receives onPageSelected for the current item, so it starts
        // in step with a pager that is already showing a page. Passing null just stops forwarding.
        if (mViewPagerPageChangeListener != null && mViewPager != null) {
            mViewPagerPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
        }
    }
}
