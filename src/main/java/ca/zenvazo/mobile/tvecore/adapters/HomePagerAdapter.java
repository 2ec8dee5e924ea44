/*
 * Supplies the home-page ViewPager with one fragment per nested collection tab of the given parent
 * collection, and uses each tab's name as its page title. The tab with id 2714 gets a
 * HomeAllMoviesFragment and every other tab a HomeTabFragment, each built with the host network.
 * getCollectionPosition maps a collection id back to its page index so callers can select a tab.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import ca.zenvazo.mobile.tvecore.data.NestedCollectionTab;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.fragments.homepage.HomeAllMoviesFragment;
import ca.zenvazo.mobile.tvecore.fragments.homepage.HomeTabFragment;

/**
 * Provides views to the {@link android.support.v4.view.ViewPager} on the home page
 */
public class HomePagerAdapter extends RegisteredFragmentPagerAdapter {
    private final ParentCollectionForNetwork mParentCollectionForNetwork;
    private final Network mHostNetwork;

    public HomePagerAdapter(final FragmentManager fm, final ViewPager viewPager, final ParentCollectionForNetwork parentCollection, final Network hostNetwork) {
        super(fm, viewPager);
        mParentCollectionForNetwork = parentCollection;
        mHostNetwork = hostNetwork;
    }

    @Override
    public Fragment getItem(final int position) {
        // 2714 is the id of the "all movies" collection tab
        if (mParentCollectionForNetwork.getNestedCollectionTabs().get(position).getId() == 2714L) {
            return HomeAllMoviesFragment.newInstance(mHostNetwork);
        } else {
            return HomeTabFragment.newInstance(mParentCollectionForNetwork.getNestedCollectionTabs().get(position), mHostNetwork);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Reports no pages when the collection or its tab list is null.
        return (mParentCollectionForNetwork != null && mParentCollectionForNetwork.getNestedCollectionTabs() != null) ?
                mParentCollectionForNetwork.getNestedCollectionTabs().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return (mParentCollectionForNetwork.getNestedCollectionTabs() != null) ?
                mParentCollectionForNetwork.getNestedCollectionTabs().get(position).getName() : "";
    }

    /**
     * Returns the index of the first tab whose id equals targetCollectionId, or 0 (the first tab)
     * when nothing matches or there are no tabs; the id is unboxed, so it must not be null.
     */
    public int getCollectionPosition(final Long targetCollectionId) {
        if (mParentCollectionForNetwork != null && mParentCollectionForNetwork.getNestedCollectionTabs() != null) {
            for (int i = 0; i < mParentCollectionForNetwork.getNestedCollectionTabs().size(); ++i) {
                if (mParentCollectionForNetwork.getNestedCollectionTabs().get(i).getId().longValue() == targetCollectionId.longValue()) {
                    return i;
                }
            }
        }
        return 0;
    }
}
