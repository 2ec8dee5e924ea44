/*
 * Base for fragment pagers that need the fragment at a given position and must tell fragments when
 * their page is selected or left. getRegisteredFragment looks a position up through
 * instantiateItem on the ViewGroup passed at construction. The listener from
 * getOnPageChangeListener uses it to call onFragmentDeselected on the previous page and then
 * onFragmentSelected on the new one, between the prePageSelected and postPageSelected hooks.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.interfaces.FragmentSelectedListener;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

/**
 *  Helper class used to pass the reference to a fragment to a parent.
 */
public abstract class RegisteredFragmentPagerAdapter extends FragmentStatePagerAdapter {

    protected final String TAG = LogUtils.makeLogTag(getClass());

    private ViewGroup mViewGroup;

    public RegisteredFragmentPagerAdapter(final FragmentManager fm, final ViewGroup viewGroup) {
        super(fm);
        this.mViewGroup = viewGroup;
    }

    protected Fragment getRegisteredFragment(final int position) {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
        // position or creates one through getItem, so this call can build a page that is not yet
        // shown.
        Object o = super.instantiateItem(this.mViewGroup, position);
        return (Fragment)o;
    }

    protected void prePageSelected(final int selection){}
    protected void postPageSelected(final int selection){}


    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            // Each listener keeps its own last position; -1 means no page has been selected yet,
            // so the first selection sends no deselect.
            int lastPosition = -1;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                //no-op
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                //no-op
            }

            @Override
            public void onPageSelected(final int position) {
                prePageSelected(position);

                if (lastPosition != -1) {
                    Fragment fragment = RegisteredFragmentPagerAdapter.this.getRegisteredFragment(lastPosition);
                    if (fragment instanceof FragmentSelectedListener) {
                        ((FragmentSelectedListener) fragment).onFragmentDeselected();
                    }
                }

                Fragment fragment = RegisteredFragmentPagerAdapter.this.getRegisteredFragment(position);
                if (fragment instanceof FragmentSelectedListener) {
                    ((FragmentSelectedListener)fragment).onFragmentSelected();
                }

                lastPosition = position;

                postPageSelected(position);
            }
        };
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            FragmentTransaction trans;
            // Removes the fragment in its own transaction before the base class runs. An
            // IllegalStateException from commit, which the support library throws after state is
            // saved, is logged, and the base destroyItem still runs.
            trans = ((Fragment)object).getFragmentManager().beginTransaction();
            trans.remove((Fragment)object);
            trans.commit();
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "Failed to manually destroy fragment: " + e.getMessage());
        }
        super.destroyItem(container, position, object);
    }
}
