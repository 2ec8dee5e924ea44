/*
 * Pairs a ViewPager with its BrandableSlidingTabLayout and mostly passes calls straight to the
 * pager. It also owns a main-looper Handler so callers on any thread can post work to the UI
 * thread. After an adapter is set, syncOnPageChangedListener copies that adapter's page-change
 * listener onto the tab layout.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.adapters.RegisteredFragmentPagerAdapter;

public class HomePagerWrapper {
    private final ViewPager mViewPager;

    private final BrandableSlidingTabLayout mBrandableSlidingTabLayout;

    /**
     * Bound to the main looper, so post always runs its Runnable on the UI thread.
     */
    private final Handler mUILooper;

    public HomePagerWrapper(ViewPager viewPager, BrandableSlidingTabLayout pagerTabStrip) {
        mUILooper = new Handler(Looper.getMainLooper());

        mViewPager = viewPager;
        mBrandableSlidingTabLayout = pagerTabStrip;
    }

    public void setAdapter(final RegisteredFragmentPagerAdapter fragmentPagerAdapter) {
        // Only sets the adapter; the tab layout's listener changes only when
        // syncOnPageChangedListener is called.
        mViewPager.setAdapter(fragmentPagerAdapter);
    }

    public void syncOnPageChangedListener() {
        // The adapter is cast to RegisteredFragmentPagerAdapter, so any other adapter type throws
        // ClassCastException. With no adapter, null is passed on.
        ViewPager.OnPageChangeListener onPageChangedListener = mViewPager.getAdapter() != null ? ((RegisteredFragmentPagerAdapter) mViewPager.getAdapter()).getOnPageChangeListener() : null;
        mBrandableSlidingTabLayout.setOnPageChangeListener(onPageChangedListener);
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public PagerAdapter getAdapter() {
        return mViewPager.getAdapter();
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public Context getContext() {
        return mViewPager.getContext();
    }

    public BrandableSlidingTabLayout getBrandableSlidingTabLayout() {
        return mBrandableSlidingTabLayout;
    }

    public void post(Runnable run) {
        mUILooper.post(run);
    }
}
